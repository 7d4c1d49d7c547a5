/*
 * Confirmation dialog with a message and two buttons that reports the choice to a listener and
 * then closes. The message and button texts are applied in onCreate, so the setters take effect
 * only when called before the first show. A null value keeps the text from the layout.
 */
package com.valvito.threeinone.Tool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.valvito.threeinone.R;

public class DialogSure extends Dialog implements View.OnClickListener
{

    private Context context;
    private TextView the_word;
    private TextView ok;
    private TextView no;
    private String theWord;
    private String okWord;
    private String noWord;

    /**
     * Values passed to pushEvent: 1 for the ok button and 2 for the no button.
     */
    public static int okTag=1;
    public static int noTag=2;
    private DialogSureListener dialogSureListener;



    public DialogSure(Context context,DialogSureListener dialogSureListener)
    {
        super(context, R.style.DialogAlert);
        this.context = context;
        this.dialogSureListener=dialogSureListener;
    }

    public void setWord(String str){
        this.theWord=str;
    }

    public void setOkTv(String okWord)
    {
        this.okWord = okWord;

    }

    public void setNoTv(String noWord)
    {
        this.noWord = noWord;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_general);
        // Views must be bound before initEvent attaches listeners to them.
        initView();
        initEvent();
    }

    private void initView()
    {
        the_word = findViewById(R.id.the_word);
        if (theWord!=null){
            the_word.setText(theWord);
        }
        ok = findViewById(R.id.ok);
        if (okWord != null)
        {
            ok.setText(okWord);
        }
        no = findViewById(R.id.no);
        if (noWord != null)
        {
            no.setText(noWord);
        }

    }

    private void initEvent()
    {
        ok.setOnClickListener(this);
        no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // The listener is optional and is called before dismiss, and either button closes the
        // dialog even when no listener is set.
        if (v.getId() == R.id.ok)
        {
            if (dialogSureListener!=null){
                dialogSureListener.pushEvent(okTag);
            }
            dismiss();
        }
        else if (v.getId() == R.id.no)
        {
            if (dialogSureListener!=null){
                dialogSureListener.pushEvent(noTag);
            }
            dismiss();
        }
    }



    /**
     * Receives okTag or noTag for the button that was pressed.
     */
    public interface DialogSureListener{
        void pushEvent(int tag);
    }
}
