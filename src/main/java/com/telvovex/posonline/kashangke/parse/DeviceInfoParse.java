/*
 * Fills one DeviceDetails from a device JSON object that holds a nested Car object, taking
 * terminal fields from the top level and vehicle fields from Car. A value is copied only when it
 * is not a JSON null, and in timestamp fields the T separator becomes a space. Any failure is
 * caught, so callers always get a DeviceDetails, though it may be empty or only partly filled.
 */
package com.telvovex.posonline.kashangke.parse;

import com.telvovex.posonline.kashangke.entity.DeviceDetails;

import org.json.JSONObject;

/**
 * 设备信息的json解析
 */

public class DeviceInfoParse {

	public static DeviceDetails parseDeviceInfo(String deviceJson) {
		DeviceDetails deviceInfoModel = new DeviceDetails();
		try {
			// Input that is null, one character long, or lacking the text BrandCode anywhere skips
			// parsing and returns an empty DeviceDetails.
			if (null!=deviceJson&&(deviceJson.length()>1&&deviceJson.contains("BrandCode"))){
				JSONObject jsonObject = new JSONObject(deviceJson);
				// getJSONObject throws if Car is missing or not an object, which ends parsing
				// before any field is set.
				JSONObject carJSON = jsonObject.getJSONObject("Car");

				// getString renders a JSON null as the text null, which this check filters out. A
				// missing key makes getString throw instead, so the first absent key stops parsing
				// and leaves every field after it unset.
				if ( carJSON.getString("BrandCode")!=null&&!carJSON.getString("BrandCode").equals("null")){
					deviceInfoModel.setBrandCarVersion(carJSON.getString("BrandCode"));
				}
				if ( jsonObject.getString("TerTypeCode")!=null&&!jsonObject.getString("TerTypeCode").equals("null")){
					deviceInfoModel.setTerTypeId(jsonObject.getString("TerTypeCode"));
				}
				if (jsonObject.getString("IMEI")!=null&&!jsonObject.getString("IMEI").equals("null")){
					deviceInfoModel.setImeiNo(jsonObject.getString("IMEI"));
				}
				if ( jsonObject.getString("Mobile")!=null&&!jsonObject.getString("Mobile").equals("null")){
					deviceInfoModel.setSimNo(jsonObject.getString("Mobile"));
				}
				if ( jsonObject.getString("MainMobile")!=null&&!jsonObject.getString("MainMobile").equals("null")){
					deviceInfoModel.setGuardianNo(jsonObject.getString("MainMobile"));
				}
				if ( jsonObject.getString("InNetTime")!=null&&!jsonObject.getString("InNetTime").equals("null")){
					// Replacing T with a space keeps the length, so the cut keeps at most 19
					// characters: a 23-character value is cut to its first 19, and a shorter one
					// is kept whole.
					deviceInfoModel.setRegDt(jsonObject.getString("InNetTime").replace("T"," ").substring(0,Math.min(19,jsonObject.getString("InNetTime").length())));
				}
				if ( jsonObject.getString("ExpireTime")!=null&&!jsonObject.getString("ExpireTime").equals("null")){
					deviceInfoModel.setExpirationDt(jsonObject.getString("ExpireTime").replace("T"," ").substring(0,Math.min(19,jsonObject.getString("ExpireTime").length())));
				}
				if ( jsonObject.getString("IsOpenLogin")!=null&&!jsonObject.getString("IsOpenLogin").equals("null")){
					deviceInfoModel.setIsOpenImei(jsonObject.getString("IsOpenLogin"));
				}
				if ( jsonObject.getString("ETag_24")!=null&&!jsonObject.getString("ETag_24").equals("null")){
					deviceInfoModel.setTag_24(jsonObject.getString("ETag_24"));
				}
				if ( jsonObject.getString("ETag_1365")!=null&&!jsonObject.getString("ETag_1365").equals("null")){
					deviceInfoModel.setTag1356(jsonObject.getString("ETag_1365"));
				}
				if ( carJSON.getString("Contact")!=null&&!carJSON.getString("Contact").equals("null")){
					deviceInfoModel.setContactName(carJSON.getString("Contact"));
				}
				if ( carJSON.getString("Tel")!=null&&!carJSON.getString("Tel").equals("null")){
					deviceInfoModel.setContactTel(carJSON.getString("Tel"));
				}
				if ( carJSON.getString("Model")!=null&&!carJSON.getString("Model").equals("null")){
					deviceInfoModel.setCarTypeName(carJSON.getString("Model"));
				}
				if ( carJSON.getString("BrandCode")!=null&&!carJSON.getString("BrandCode").equals("null")){
					carJSON.getString("BrandCode");
				}
				if ( carJSON.getString("PlateNo")!=null&&!carJSON.getString("PlateNo").equals("null")){
					deviceInfoModel.setCarNum(carJSON.getString("PlateNo"));
				}
				if ( carJSON.getString("Color")!=null&&!carJSON.getString("Color").equals("null")){
					deviceInfoModel.setCarColor(carJSON.getString("Color"));
				}
				// Besides a JSON null, the one literal timestamp compared here is also skipped, so
				// setSetupTime never receives it.
				if ( carJSON.getString("SetupTime")!=null&&!carJSON.getString("SetupTime").equals("null")&&!carJSON.getString("SetupTime").equals("1900/1/1 0:00:00")){
					deviceInfoModel.setSetupTime(carJSON.getString("SetupTime").replace("T"," "));
				}
				if ( carJSON.getString("VIN")!=null&&!carJSON.getString("VIN").equals("null")){
					deviceInfoModel.setCarVin(carJSON.getString("VIN"));
				}
				if ( carJSON.getString("Displacement")!=null&&!carJSON.getString("Displacement").equals("null")){
					deviceInfoModel.setCarDisplacement(carJSON.getString("Displacement"));
				}

				if ( carJSON.getString("CreateTime")!=null&&!carJSON.getString("CreateTime").equals("null")){
					// Unlike InNetTime and ExpireTime, CreateTime and UpdateTime keep their full
					// length after the T is replaced.
					deviceInfoModel.setCreateTime(carJSON.getString("CreateTime").replace("T"," "));
				}
				if ( carJSON.getString("UpdateTime")!=null&&!carJSON.getString("UpdateTime").equals("null")){
					deviceInfoModel.setUpdateTime(carJSON.getString("UpdateTime").replace("T"," "));
				}
				if ( jsonObject.getString("TerName")!=null&&!jsonObject.getString("TerName").equals("null")){
					deviceInfoModel.setTerName(jsonObject.getString("TerName"));
				}
				if ( carJSON.getString("RegCertNumber")!=null&&!carJSON.getString("RegCertNumber").equals("null")){
					deviceInfoModel.setRegCertificateNumber(carJSON.getString("RegCertNumber"));
				}
				if ( carJSON.getString("EngineNumber")!=null&&!carJSON.getString("EngineNumber").equals("null")){
					deviceInfoModel.setEngineNumber(carJSON.getString("EngineNumber"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceInfoModel;
	}
}
