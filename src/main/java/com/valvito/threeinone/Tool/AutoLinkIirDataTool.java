/*
 * Ranks stored infrared models for one device against a captured key code and returns five model
 * ids, best first. getID turns the hex key into bits, takes per-model rows from getAllRank and
 * per-format patterns from getAllMachs, and scores each pattern by bit agreement with the key. It
 * then adds that score to the base rank of every model that uses the pattern and sorts by the
 * total. Any exception makes getID return null.
 */
package com.valvito.threeinone.Tool;

import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.model.IirFormatEntity;
import com.valvito.threeinone.model.IirModleEntity;
import com.valvito.threeinone.sqlite.SQLiteAetDataBaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class AutoLinkIirDataTool {
	private ArrayList<Integer> fidData;
	private HashMap<Integer, String> data;
    private SQLiteAetDataBaseManager sql;

    public AutoLinkIirDataTool() {
        fidData = new ArrayList<>();
        data = new HashMap<>();
        sql = new SQLiteAetDataBaseManager(IirControlActivity.nativeSqliteNa);
    }
    
    public int[] getID(String[] mTotal,int mmTempflag,String key_code) {
		try {
			int mTempflag = mmTempflag;
			// Commas are removed so that comma-separated hex bytes form one hex string; an odd
			// digit count makes hex2binString return null, and the length call below then throws,
			// so the result is null.
			String key = key_code.replace(",", "");
			String bi = hex2binString(key);
			int[][] rank = getAllRank(mTotal, mTempflag);
			String[][] matchs = getAllMachs(mTempflag);
			
			int count = matchs.length;
			// 计算所有符合需求的匹配格式
			for (int i = 0; i < count; i++) {
				if (matchs[i][0] != null && !matchs[i][0].equals("")) {
					String mach = matchs[i][0];
					int machl = mach.length();
					int bil = bi.length();
					int sum = 0;
					// Example: pattern 1010 against key bits 1011 has the same length, so it
					// starts at 5000, and its three matching positions add 300, giving 5300; only
					// the first min-length positions are compared.
					if (machl == bil)
						sum = 5000;
					if (machl > bil)
						machl = bil;
					for (int s = 0; s < machl; s++) {
						String str = mach.substring(s, s + 1);
						String str2 = bi.substring(s, s + 1);
						if (str.equals(str2)) {
							sum = sum + 100;
						}
					}
					matchs[i][1] = sum + "";
				}
			}
			
			
			count = rank.length;
			// 计算所有频率所对应的权重
			int t = 0;
			for (int i = 0; i < count - 1; i++) {
				t = rank[i][2];
				// Rows with id 0 are empty slots, and formats not loaded for this device have a
				// null score, so both keep their base rank.
				if (rank[i][0] != 0 && matchs[t][1] != null && !matchs[t][1].equals("")) {

					int r1 = rank[i][1] + Integer.parseInt(matchs[t][1]);
					rank[i][1] = r1;
				}
			}

			// 根据权重从高到低排序
			for (int i = 0; i < count - 1; i++) {
				// Sorts by weight in descending order, swapping only id and weight, because the
				// format column is no longer read after weighting.
				for (int j = i + 1; j < count; j++) {
					if (rank[i][1] < rank[j][1]) {
						int temp = rank[i][0];
						int t11 = rank[i][1];
						rank[i][0] = rank[j][0];
						rank[i][1] = rank[j][1];
						rank[j][0] = temp;
						rank[j][1] = t11;
					}

				}

			}

			int[] rStr = new int[5];
			for (int i = 0; i < rStr.length; i++) {
				rStr[i] = rank[i][0];
				LogUtil.i(rank[i][0] + "--rk = " + rank[i][1] + "---key = "
						+ data.get(rank[i][0]));
			}
			return rStr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
    
    /**
     * Pads each hex digit to exactly four bits by putting zeros in front and keeping the last four
     * characters, so A3 becomes 10100011.
     */
    private String hex2binString(String hexdata) {
		if (hexdata != null && hexdata.length() % 2 == 0) {
			String result = "";
			String max = "0000";
			for (int i = 0; i < hexdata.length(); i++) {
				String bString = max
						+ Integer.toBinaryString(Integer.parseInt(
								hexdata.substring(i, i + 1), 16));
				result += bString.substring(bString.length() - 4);
			}

			return result;
		}

		return null;
	}
    
    
    private int[][] getAllRank(String[] codedata,int tempflag) {
		try {
			final int MaxDeviceCount = 10000;
			int[][] rank = new int[MaxDeviceCount][3];

			ArrayList<IirModleEntity> mAllArrayList = sql.queryIirModle("model",null);
			fidData.clear();
			data.clear();
			
			for (String str : codedata) {
				for (int i = 0; i < mAllArrayList.size(); i++) {
					if (mAllArrayList.get(i).getDevice_id() != tempflag)
						continue;
					if (str.equals(mAllArrayList.get(i).getM_code())) {
						int id = mAllArrayList.get(i).getId();
						String mformat = mAllArrayList.get(i).getM_format_id();
						String mmrank = mAllArrayList.get(i).getM_rank();
						int formart = Integer.parseInt(mformat);
						int urank = Integer.parseInt(mmrank);

						// Rows are indexed by position in the whole model list rather than packed,
						// so unmatched positions stay zero and more than 10000 models throws.
						rank[i][0] = id;
						rank[i][1] = urank;
						rank[i][2] = formart;
						data.put(id, mAllArrayList.get(i).getM_keyfile());
						fidData.add(formart);
					}

				}
			}
			
			return rank;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	private String[][] getAllMachs(int device_temp) {
		try {
			// 格式匹配表符串数组
			final int MaxDeviceCount = 10000;
			String[][] matchs = new String[MaxDeviceCount][2];

			ArrayList<IirFormatEntity> mAllArrayList = sql.queryIirFormat("formats", null);
			for (int i = 0; i < mAllArrayList.size(); i++) {
				int fid = mAllArrayList.get(i).getFid();
				if (mAllArrayList.get(i).getDevice_id() != device_temp)
					continue;
				String macth = mAllArrayList.get(i).getMatchs();
				// The table is indexed by format id, the same value getAllRank stores as a model's
				// format, so ids of 10000 or more throw.
				matchs[fid][0] = macth;
				matchs[fid][1] = 0 + "";
			}
			return matchs;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}
}
