/*
 * Items for a multi-type list built on the MultiItemEntity interface. A GuideModel is a heading
 * with head_title and head_title_en plus a list of GuideWidgetQ entries, each with title,
 * title_en, url and url_en. getItemType returns GuideActivity.HEAD_TITLE for headings and
 * GuideActivity.TITLE for entries, which is how the adapter picks a layout for each item. Neither
 * class implements Serializable.
 */
package com.valvito.threeinone.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.valvito.threeinone.activity.GuideActivity;

import java.util.ArrayList;

public class GuideModel implements MultiItemEntity {
    private String head_title;
    private String head_title_en;
    private ArrayList<GuideWidgetQ> content;

    public String getHead_title() {
        return head_title;
    }

    public String getHead_title_en() {
        return head_title_en;
    }

    public void setHead_title(String head_title) {
        this.head_title = head_title;
    }

    public void setHead_title_en(String head_title_en) {
        this.head_title_en = head_title_en;
    }

    /**
     * Returns the stored list itself, or null until setContent is called.
     */
    public ArrayList<GuideWidgetQ> getContent() {
        return content;
    }

    public void setContent(ArrayList<GuideWidgetQ> content) {
        this.content = content;
    }

    @Override
    public int getItemType() {
        // Fixed per class, so every heading reports the same type whatever its fields hold.
        return GuideActivity.HEAD_TITLE;
    }

    public static class GuideWidgetQ implements MultiItemEntity {
        private String title;
        private String title_en;
        private String url;
        private String url_en;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle_en() {
            return title_en;
        }

        public void setTitle_en(String title_en) {
            this.title_en = title_en;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl_en() {
            return url_en;
        }

        public void setUrl_en(String url_en) {
            this.url_en = url_en;
        }

        @Override
        public int getItemType() {
            return GuideActivity.TITLE;
        }
    }
}
