/*
 * Shared string constants: an account-removed marker, two message attribute keys, and the server
 * addresses, each built by appending a path to URL_ROOT. Most addresses name .do handlers, while a
 * few point to HTML pages, an XML file or photo folders. All of them are compile-time constant
 * expressions, so the compiler inlines their values into any class that uses them. Changing
 * URL_ROOT therefore needs those classes to be recompiled as well.
 */
package com.calrano.doctorli;

public class Constants {
	public static final String ACCOUNT_REMOVED = "account_removed";

	/**
	 * Attribute names to look up on a message; they are used as keys, not as text for display.
	 */
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";

	/**
	 * The root ends with a slash, so each suffix below is appended without a leading one. For
	 * example, URL_ROOT + "uLogin.do" gives the root path followed directly by uLogin.do.
	 */
	public static final String URL_ROOT = "http://api.example/"
			+ "nlwl_doctorLi/";

	public static final String URL_Login_User = URL_ROOT + "uLogin.do";
	public static final String URL_Regist_User = URL_ROOT + "registUser.do";
	public static final String URL_UPDATE_AVATAR = URL_ROOT
			+ "updateTouXiang.do";
	/**
	 * Names that start with "h-", "m-", "yishengSQ-", "zx-", "bl-", "order-" or "drug-" place the
	 * handler under a prefix after the root. The prefix is part of the path string itself, not a
	 * separate folder level.
	 */
	public static final String URL_GetHosName = URL_ROOT
			+ "h-getAllHospital.do";
	public static final String URL_FindUserBy_tel = URL_ROOT
			+ "findUserByTel.do";
	public static final String URL_Friend_del = URL_ROOT
            + "deleteFriendSingle.do";
	public static final String URL_NewNick = URL_ROOT + "updateNicheng.do";
	public static final String URL_Sex = URL_ROOT + "updateXingbie.do";
	public static final String URL_Age = URL_ROOT + "updateNianling.do";
	public static final String URL_NewPassword = URL_ROOT + "updatePwd.do";
	public static final String URL_DoctorRegister = URL_ROOT
            + "registDoctor.do";
	public static final String URL_Friend_add = URL_ROOT
            + "addFriendSingle.do";

	public static final String URL_GetZhicheng = URL_ROOT
            + "h-getAllZhicheng.do";
	public static final String URL_GetGuanggaoImg = URL_ROOT
            + "m-getMainImg.do";
	public static final String URL_GetHosList = URL_ROOT
            + "h-getHosList.do";
	public static final String URL_GetDocList = URL_ROOT
            + "h-getDocList.do";
	public static final String URL_KnowledgeDianzan = URL_ROOT
            + "m-dianzan.do";
	public static final String URL_GetKnowledgeDetail = URL_ROOT
            + "m-getDetailForAPP.do";
	public static final String URL_GetKnowledgeList = URL_ROOT
            + "m-getListForAPP.do";
	public static final String URL_GetHosById = URL_ROOT
            + "h-getHosById.do";
	public static final String URL_GetHaoPingConut = URL_ROOT
            + "yishengSQ-getHaopingCount.do";
	public static final String URL_SQpingjia = URL_ROOT
            + "yishengSQ-pingjia.do";
	public static final String URL_GetDocByParamn = URL_ROOT
            + "h-getDocByParamAndHosID.do";
	public static final String URL_GetZhuanke = URL_ROOT
            + "h-getAllZhuanke.do";

	public static final String URL_updateTC = URL_ROOT
            + "yishengSQ-updateTc.do";
	public static final String URL_SQgetpingjia = URL_ROOT
            + "yishengSQ-getAllPinglun.do";
	/**
	 * These two are HTML pages rather than .do handlers.
	 */
	public static final String URL_HELP = URL_ROOT + "help.html";
	public static final String URL_XIEYI = URL_ROOT + "xieyi.html";
	public static final String URL_GHprice = URL_ROOT
            + "yishengSQ-guahaoPrice.do";
	public static final String URL_GetHosByParam = URL_ROOT
            + "h-getHosByParam.do";
	public static final String URL_GetHosListByName = URL_ROOT
            + "h-getHosListByName.do";
	public static final String URL_FindZhuanke = URL_ROOT
            + "yishengSQ-findZhunke.do";
	public static final String URL_FindChina = URL_ROOT
            + "yishengSQ-findChina.do";
	public static final String URL_YpName = URL_ROOT
            + "drug-getYaoDianByYpName.do";
	public static final String URL_DoctoruploadImgs = URL_ROOT
            + "yishengSQ-uploadImgs.do";
	public static final String URL_UploadImgs = URL_ROOT
            + "zx-uploadImgs.do";
	public static final String URL_GetNewUUID = URL_ROOT
            + "zx-newZiXunUUID.do";
	public static final String URL_AddZixun = URL_ROOT
            + "zx-addZixun.do";
	public static final String URL_AddYjfkui = URL_ROOT
            + "zx-addYjfkui.do";
	/**
	 * An XML document under the root rather than a handler.
	 */
	public static final String URL_GENGXIN = URL_ROOT
            + "android_version.xml";
	public static final String URL_GetKefu = URL_ROOT + "uba-kefuMap.do";
	public static final String URL_GetBingLiList = URL_ROOT + "bl-findByPhone.do";
	public static final String URL_AddBingLi = URL_ROOT + "bl-addBingLi.do";
	public static final String URL_Check_Phone = URL_ROOT + "checkPhone.do";
	public static final String URL_AddBingLiImg = URL_ROOT + "bl-uploadImgs.do";
	public static final String URL_GetOrderCount = URL_ROOT + "order-getOrderCount.do";
	public static final String URL_GetQrder = URL_ROOT + "order-getOrder.do";
	public static final String URL_GetAllCount = URL_ROOT + "order-getAllCount.do";

	/**
	 * These are folder prefixes that end with a slash, so a file name is appended directly.
	 * URL_IMG lies inside URL_Avatar's folder, so it equals URL_Avatar + "img/".
	 */
	public static final String URL_IMG = URL_ROOT + "photos/img/";
	public static final String URL_Avatar = URL_ROOT + "photos/";


}
