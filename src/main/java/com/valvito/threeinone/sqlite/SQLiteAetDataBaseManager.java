/*
 * Reads infrared remote-control catalog tables (brands, models, formats, devices) and
 * province/town tables from a database fetched by name through AssetsDatabaseManager, turning each
 * row into a model object. The one-argument constructor loads the brands, models and formats
 * tables into in-memory lists, which getLookForDevProduct and get then search without touching the
 * database. getLinkTelecontrollerWithId and getBrandnameLink re-query their tables on every call
 * instead. Every query method calls open() first and close() after reading, so the database handle
 * is fetched and released once per query.
 */
package com.valvito.threeinone.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvito.threeinone.activity.control.IirControlActivity;
import com.valvito.threeinone.model.CityModel;
import com.valvito.threeinone.model.DevBrandFileIirModel;
import com.valvito.threeinone.model.IirBrandnameEntity;
import com.valvito.threeinone.model.IirBrandnameWithLinkEntity;
import com.valvito.threeinone.model.IirDeviceEntity;
import com.valvito.threeinone.model.IirFormatEntity;
import com.valvito.threeinone.model.IirModleEntity;
import com.valvito.threeinone.model.ProvinceModel;

import java.util.ArrayList;

public class SQLiteAetDataBaseManager {
	/**
	 * Current database handle; open() replaces it whenever it is null or no longer open.
	 */
	private SQLiteDatabase sql;
	/**
	 * Database name passed to AssetsDatabaseManager on every open and close.
	 */
	private String na;

	/**
	 * Cached tables filled only by the one-argument constructor and read by getLookForDevProduct
	 * and get.
	 */
	private ArrayList<IirBrandnameEntity> iBrandArray;
	private ArrayList<IirModleEntity> iModleArray;
	private ArrayList<IirFormatEntity> iFormatArray;
	private ArrayList<IirDeviceEntity> iDeviceArray;

	/**
	 * Runs three full-table queries in a row, each with its own open/close cycle, so construction
	 * costs three database round trips.
	 */
	public SQLiteAetDataBaseManager(String na) {
		this.na = na;
		iBrandArray = queryIirBrand("brands", null);
		iModleArray = queryIirModle("model", null);
		iFormatArray = queryIirFormat("formats", null);
	}

	/**
	 * Leaves the cached lists unset, so on this instance only the methods that query tables
	 * themselves can be used.
	 */
	public SQLiteAetDataBaseManager(String na, int wu) {
		this.na = na;
	}

	/**
	 * 查询红外设备表
	 * 
	 * @param table
	 * @param orderBy
	 * @return
	 */
	public ArrayList<IirDeviceEntity> queryIirDevice(String table,
			String orderBy) {
		open();
		ArrayList<IirDeviceEntity> alPlaylist = new ArrayList<IirDeviceEntity>();
		// All selection arguments are null, so every row and column is returned, sorted by orderBy
		// or in table order when orderBy is null.
		Cursor c = sql.query(table, null, null, null, null, null, orderBy);
		// On an empty table moveToFirst returns false and the method returns an empty list.
		if (c.moveToFirst()) {
			do {
				IirDeviceEntity it = new IirDeviceEntity();
				it.setId(c.getInt(c.getColumnIndex("id")));
				// Text columns are trimmed directly, so a NULL value in any of them throws a
				// NullPointerException.
				it.setDevice_name(c.getString(c.getColumnIndex("device_name"))
						.trim());

				it.setDescription(c.getString(c.getColumnIndex("description"))
						.trim());

				alPlaylist.add(it);
			} while (c.moveToNext());
		}

		c.close();
		close();
		return alPlaylist;
	}

	/**
	 * 查询所有品牌
	 * 
	 * @param table
	 * @param orderBy
	 * @return
	 */
	public ArrayList<IirBrandnameEntity> queryIirBrand(String table,
			String orderBy) {
		open();
		ArrayList<IirBrandnameEntity> alPlaylist = new ArrayList<IirBrandnameEntity>();
		Cursor c = sql.query(table, null, null, null, null, null, orderBy);
		if (c.moveToFirst()) {
			do {
				IirBrandnameEntity it = new IirBrandnameEntity();
				it.setId(c.getInt(c.getColumnIndex("id")));
				it.setDevice_id(c.getInt(c.getColumnIndex("device_id")));
				it.setBrandname(c.getString(c.getColumnIndex("brandname"))
						.trim());
				it.setEbrandname(c.getString(c.getColumnIndex("ebrandname"))
						.trim());
				// brandId is read from the same id column, so it always equals id.
				it.setBrandId(c.getInt(c.getColumnIndex("id")));
				
				it.setModel_q(c.getInt(c.getColumnIndex("model_q")));
				it.setOthers(c.getString(c.getColumnIndex("others"))
						.trim());
				// The comma-separated code list becomes an array; "A1,B2" gives ["A1","B2"], and
				// these entries are compared with model m_code values to link brands and models.
				it.setModel_list(c
						.getString(c.getColumnIndex("model_list")).trim()
						.split(","));

				alPlaylist.add(it);
			} while (c.moveToNext());
		}
		c.close();
		close();
		return alPlaylist;
	}

	/**
	 * 查询所有档案格式
	 * 
	 * @param table
	 * @param orderBy
	 * @return
	 */
	public ArrayList<IirFormatEntity> queryIirFormat(String table,
			String orderBy) {
		open();
		ArrayList<IirFormatEntity> alPlaylist = new ArrayList<IirFormatEntity>();
		Cursor c = sql.query(table, null, null, null, null, null, orderBy);
		if (c.moveToFirst()) {
			do {
				IirFormatEntity it = new IirFormatEntity();
				it.setId(c.getInt(c.getColumnIndex("id")));
				it.setFid(c.getInt(c.getColumnIndex("fid")));
				it.setDevice_id(c.getInt(c.getColumnIndex("device_id")));
				it.setFormat_name(c.getString(c.getColumnIndex("format_name"))
						.trim());
				it.setFormat_string(c
						.getString(c.getColumnIndex("format_string")).trim());
				it.setC3rv(c.getString(c.getColumnIndex("c3rv")).trim());

				it.setMatchs(c.getString(c.getColumnIndex("matchs")).trim());
				alPlaylist.add(it);
			} while (c.moveToNext());
		}
		c.close();
		close();
		return alPlaylist;
	}

	/**
	 * 查询所有档案设备
	 * 
	 * @param table
	 * @param orderBy
	 * @return
	 */
	public ArrayList<IirModleEntity> queryIirModle(String table, String orderBy) {
		open();
		ArrayList<IirModleEntity> alPlaylist = new ArrayList<IirModleEntity>();
		Cursor c = sql.query(table, null, null, null, null, null, orderBy);
		if (c.moveToFirst()) {
			do {
				IirModleEntity it = new IirModleEntity();
				it.setId(c.getInt(c.getColumnIndex("id")));
				it.setDevice_id(c.getInt(c.getColumnIndex("device_id")));
				it.setM_code(c.getString(c.getColumnIndex("m_code")).trim());
				it.setM_label(c.getString(c.getColumnIndex("m_label")).trim());

				it.setM_search_string(c.getString(
						c.getColumnIndex("m_search_string")).trim());
				it.setM_format_id(c.getString(c.getColumnIndex("m_format_id"))
						.trim());
				it.setM_keyfile(c.getString(c.getColumnIndex("m_keyfile"))
						.trim());
				// The key sequence is read as an int, unlike the other model fields, which stay
				// strings.
				it.setM_key_squency(c.getInt(c.getColumnIndex("m_key_squency")));
				it.setM_rank(c.getString(c.getColumnIndex("m_rank")).trim());
				alPlaylist.add(it);
			} while (c.moveToNext());
		}
		c.close();
		close();
		return alPlaylist;
	}

	/**
	 * 根据输入内容遥控器计算数组
	 * 
	 * @param dev
	 * @return
	 */
	public ArrayList<DevBrandFileIirModel> getLookForDevProduct(String dev) {

		ArrayList<DevBrandFileIirModel> array = new ArrayList<DevBrandFileIirModel>();

		// Searches the cached model list, so the constructor that loads it must have been used.
		for (int i = 0; i < iModleArray.size(); i++) {

			int device_id = iModleArray.get(i).getDevice_id();

			// Only models of device types 1, 2, 3, 4, 6, 7 and 9 are considered; all others are
			// skipped.
			if (device_id == 1 || device_id == 2 || device_id == 3
					|| device_id == 6 || device_id == 7 || device_id == 9
					|| device_id == 4) {
				DevBrandFileIirModel model = new DevBrandFileIirModel();
				// Case-insensitive substring match: input "sam" matches a search string "Samsung
				// TV".
				if (iModleArray.get(i).getM_search_string().toLowerCase()
						.contains(dev.toLowerCase())) {

					model.setDevNa(iModleArray.get(i).getM_search_string());
					model.setDevice_id(iModleArray.get(i).getDevice_id());
					model.setM_keyfile(iModleArray.get(i).getM_keyfile());
					model.setM_key_squen(iModleArray.get(i)
							.getM_key_squency());
					model.setM_code(iModleArray.get(i).getM_code());
					model.setM_label(iModleArray.get(i).getM_label());
					model.setFile_url(IirControlActivity.getFileUrl(iModleArray.get(i)
							.getDevice_id(), iModleArray.get(i).getM_keyfile()));
					
					

					// 得到文件格式
					for (int j = 0; j < iFormatArray.size(); j++) {

						// m_format_id must parse as an integer or NumberFormatException is thrown;
						// the first format with equal fid wins, and with no match the format
						// fields stay unset.
						if (iFormatArray.get(j).getFid() == Integer
								.parseInt(iModleArray.get(i).getM_format_id())) {
							model.setFormat_string(iFormatArray.get(j)
									.getFormat_string());
							model.setFormat_rule(iFormatArray.get(j).getC3rv());

							break;
						}

					}

					// 得到品牌名
					boolean isOk = false;
					// The model is added to the result only here, when a brand of the same device
					// type lists its code, so models with no such brand are left out.
					for (int j = 0; j < iBrandArray.size(); j++) {

						// After the first matching brand the outer loop stops, so each model
						// appears at most once.
						if (isOk) {
							break;
						}

						for (int k = 0; k < iBrandArray.get(j)
								.getModel_list().length; k++) {

							if (iBrandArray.get(j).getModel_list()[k]
									.equals(iModleArray.get(i).getM_code())
									&& iBrandArray.get(j).getDevice_id() == iModleArray
											.get(i).getDevice_id()) {

								isOk = true;
								model.setDevProduct(iBrandArray.get(j)
										.getBrandname().trim());
								array.add(model);
								break;
							}

						}

					}

				}

			}

		}

		return array;
	}

	/**
	 * 根据ID获得遥控器
	 * 
	 * @param array
	 * @param device_id
	 *            设备类型
	 * @return
	 */
	public ArrayList<DevBrandFileIirModel> getLinkTelecontrollerWithId(
			int[] array, int device_id) {
		// The three tables are queried afresh on each call, not taken from the cached fields.
		ArrayList<DevBrandFileIirModel> a = new ArrayList<DevBrandFileIirModel>();

		// 档案设备
		ArrayList<IirModleEntity> alIirModle = queryIirModle("model", null);
		// 文件格式
		ArrayList<IirFormatEntity> alIirFormat = queryIirFormat("formats", null);

		// 品牌名
		ArrayList<IirBrandnameEntity> alIirBrandname = queryIirBrand("brands",
				null);

		// Results follow the order of the given ids; a repeated id yields a repeated entry.
		for (int j = 0; j < array.length; j++) {

			for (IirModleEntity mIirModleEntity : alIirModle) {

				if (mIirModleEntity.getId() == array[j]) {

					DevBrandFileIirModel model = new DevBrandFileIirModel();

					// A model whose id matches but whose device type differs adds nothing, and the
					// scan goes on to later models.
					if (mIirModleEntity.getDevice_id() == device_id) {

						model.setDevice_id(mIirModleEntity.getDevice_id());
						model.setM_keyfile(mIirModleEntity.getM_keyfile());

						model.setM_key_squen(mIirModleEntity
								.getM_key_squency());

						model.setFile_url(IirControlActivity.getFileUrl(mIirModleEntity
								.getDevice_id(), mIirModleEntity.getM_keyfile()));

						// 当前行家设备代号
						model.setDevNa(mIirModleEntity.getM_search_string());

						model.setM_code(mIirModleEntity.getM_code());
						model.setM_label(mIirModleEntity.getM_label());

						// 获取品牌名
						boolean isOk = false;
						for (IirBrandnameEntity mIirBrandnameEntity : alIirBrandname) {

							// Brands of other device types are skipped before the match check, and
							// an unmatched model keeps no product name but can still be added.
							if (mIirBrandnameEntity.getDevice_id() != device_id) {
								continue;
							}

							if (isOk) {
								break;
							}
							for (int k = 0; k < mIirBrandnameEntity
									.getModel_list().length; k++) {

								if (mIirBrandnameEntity.getModel_list()[k]
										.equals(mIirModleEntity.getM_code())) {

									isOk = true;
									model.setDevProduct(mIirBrandnameEntity
											.getBrandname().trim());
									break;

								}

							}

						}

						// 获取文件格式
						boolean isOk_fid = false;
						// Throws NumberFormatException if the model's format id is not numeric.
						int fid = Integer.parseInt(mIirModleEntity
								.getM_format_id());
						for (IirFormatEntity mIirFormatEntity : alIirFormat) {

							if (isOk_fid) {
								break;
							}

							if (fid == mIirFormatEntity.getFid()) {
								model.setFormat_rule(mIirFormatEntity.getC3rv());
								model.setFormat_string(mIirFormatEntity
										.getFormat_string());

								isOk_fid = true;
								break;
							}

						}

						// 没有匹配的文件格式时不加入
						if (isOk_fid) {
							a.add(model);
						}
						// Stops scanning models after the first one with this id and device type,
						// whether or not it was added.
						break;

					}

				}

			}

		}

		return a;

	}

	/**
	 * 根据设备类型获取所有品牌
	 * 
	 * @param device_id
	 * @return
	 */
	public ArrayList<IirBrandnameWithLinkEntity> getBrandnameLink(int device_id) {

		ArrayList<IirBrandnameWithLinkEntity> array = new ArrayList<IirBrandnameWithLinkEntity>();

		// A local list read fresh from the table hides the cached field of the same name.
		ArrayList<IirBrandnameEntity> iBrandArray = queryIirBrand("brands", null);

		for (int i = 0; i < iBrandArray.size(); i++) {

			if (iBrandArray.get(i).getDevice_id() == device_id) {
				IirBrandnameWithLinkEntity wlinkBrandnameEntity = new IirBrandnameWithLinkEntity();
				// Brands with an empty name are skipped.
				if (iBrandArray.get(i).getBrandname().length() != 0) {

					wlinkBrandnameEntity.setModelArray(iBrandArray.get(i)
							.getModel_list());
					wlinkBrandnameEntity.setBrand(iBrandArray.get(i)
							.getBrandname());
					wlinkBrandnameEntity.setBrandId(iBrandArray.get(i)
							.getBrandId());

					// The na and brandname fields both receive the Chinese brand name.
					wlinkBrandnameEntity.setNa(iBrandArray.get(i)
							.getBrandname());
					wlinkBrandnameEntity.setBrandname(iBrandArray.get(i)
							.getBrandname());
					wlinkBrandnameEntity.seteBrandname(iBrandArray.get(i)
							.getEbrandname());

					array.add(wlinkBrandnameEntity);
					continue;

				}

			}

		}

		return array;

	}

	/**
	 * Finds the first cached model with this key file and device type and fills only its key
	 * sequence and format; with no match an empty model object is returned.
	 */
	public DevBrandFileIirModel get(String keyfile, int device_id) {

		DevBrandFileIirModel m = new DevBrandFileIirModel();

		for (int i = 0; i < iModleArray.size(); i++) {
			if (iModleArray.get(i).getM_keyfile().equals(keyfile)
					&& iModleArray.get(i).getDevice_id() == device_id) {

				m.setM_key_squen(iModleArray.get(i).getM_key_squency());

				for (int j = 0; j < iFormatArray.size(); j++) {

					// Unlike getLookForDevProduct, the format must also belong to the same device
					// type, not just share the fid.
					if (Integer.parseInt(iModleArray.get(i).getM_format_id()) == iFormatArray
							.get(j).getFid()
							&& iFormatArray.get(j).getDevice_id() == device_id) {
						m.setFormat_string(iFormatArray.get(j)
								.getFormat_string());

						m.setFormat_rule(iFormatArray.get(j).getC3rv());
						break;

					}

				}

				// Only the first matching model is used even if more share the key file.
				break;

			}

		}

		return m;

	}

	/**
	 * 返回所有省份
	 * 
	 * @return
	 */
	public ArrayList<ProvinceModel> getAllProvince() {
		ArrayList<ProvinceModel> array = new ArrayList<ProvinceModel>();
		open();
		// Reads every row of the province table with no ordering.
		Cursor c = sql.query("province_table", null, null, null, null, null,
				null);
		if (c.moveToFirst()) {
			do {
				ProvinceModel model = new ProvinceModel();
				model.setId(c.getString(c.getColumnIndex("PROVINCE_ID")));
				model.setName(c.getString(c.getColumnIndex("PROVINCE")));
				array.add(model);
			} while (c.moveToNext());
		}
		c.close();
		close();
		return array;
	}

	/**
	 * 根据省份获取多少市
	 * 
	 * @return
	 */
	public ArrayList<CityModel> getAllCityWithProvince(ProvinceModel model) {
		ArrayList<CityModel> array = new ArrayList<CityModel>();
		open();
		// Filters towns by province id through a bound argument, so the id is matched as a value.
		Cursor c = sql.query("town_table", null, "PROVINCE_ID = ?",
				new String[] { model.getId() }, null, null, null);

		if (c.moveToFirst()) {
			do {
				CityModel cityModel = new CityModel();
				cityModel.setId(c.getString(c.getColumnIndex("TOWN_ID")));
				cityModel.setName(c.getString(c.getColumnIndex("TOWN")));
				array.add(cityModel);
			} while (c.moveToNext());
		}
		c.close();
		close();
		return array;

	}

	/**
	 * Keeps an open handle for reuse; otherwise asks AssetsDatabaseManager for the database named
	 * na.
	 */
	public void open() {
		if ((this.sql == null) || (!this.sql.isOpen())) {
			this.sql = AssetsDatabaseManager.getManager().getDatabase(this.na);
		}
	}

	/**
	 * Releases the database through the manager by name; the field keeps the closed handle, and
	 * the next open() fetches a new one because isOpen() is then false.
	 */
	public void close() {
		if ((this.sql != null) && (this.sql.isOpen())) {
			AssetsDatabaseManager.getManager().closeDatabase(this.na);
		}
	}
}
