/*
 * Builds relative request URLs of the form "/action/mod-android/<command>.action?key=value&..."
 * for the server's Android actions. Callers pass a varargs array to CreateCommand. Element 0 is
 * the command name: it picks the builder through a chain of exact string comparisons and also
 * becomes the path segment. Elements 1 onward are positional query values that each builder reads
 * at fixed indexes. Builders are static and keep no shared state, since each one fills a fresh
 * StringBuffer, so calls may come in any order. Some of them write the finished URL to the Android
 * log.
 */
package com.garrivik.command;

import android.net.Uri;
import android.util.Log;

public class CommandBuilder {

	/**
	 * Command names. Each value is compared with params[0] and then written verbatim into the
	 * path, so the string value decides the endpoint, not the constant's name.
	 */
	public final static String COMMAND_CALLLOG = "callLog";
	public final static String COMMAND_SCOREINFO = "scoreInfo";
	public final static String COMMAND_SCOREADD = "scoreAdd";
	public final static String COMMAND_LOGIN = "login";
	public final static String COMMAND_GETAllPHONEBOOK = "getAllPhoneBook";
	public final static String COMMAND_EDITPHONEBOOK = "editPhoneBook";
	/**
	 * The value here is "voiceSmsSend", so a caller using this constant gets a request path ending
	 * in "voiceSmsSend.action".
	 */
	public final static String COMMAND_TXTSMSSEND = "voiceSmsSend";
	public final static String COMMAND_FAXRECVANDROID = "faxRecvAndroid";
	public final static String COMMAND_VIDEOCATEGORY = "videoCategory";
	/**
	 * The value is "videoElement", so CreateCommand_VIDEOLIST builds the path
	 * "/action/mod-android/videoElement.action?".
	 */
	public final static String COMMAND_VIDEOLIST = "videoElement";
	public final static String COMMAND_FAXRECVUPDATEREADFLAG = "faxRecvUpdateReadflag";
	public final static String COMMAND_GETWELCOME = "getWelcome";
	public final static String COMMAND_SAVEWELCOME = "saveWelcome";
	public final static String COMMAND_GETEXTNUM = "getExtnum";
	public final static String COMMAND_UPDATEEXTNUMMENU = "updateExtnumMenu";
	public final static String COMMAND_GETFIXNUMBERINFO = "getFixnumberInfo";
	public final static String COMMAND_SAVEFIXNUMBERINFO = "saveFixnumberInfo";
	public final static String COMMAND_ANDROIDFAXSUBMIT = "androidFaxSubmit";
	public final static String COMMAND_ANDROIDFAXMESSAGE = "androidFaxMessage";
	public final static String COMMAND_ANDROIDVOICEMESSAGE = "androidVoiceMessage";
	public final static String COMMAND_ANDROIDSMSMESSAGE = "androidSmsMessage";
	public final static String COMMAND_TASKSUBMIT = "taskSubmit";

	public final static String COMMAND_EDITUSERINFO = "editUserInfo";
	public final static String COMMAND_REGISTERUSER = "registerUser";
	public final static String COMMAND_LOGINUSER = "loginUser";
	public final static String COMMAND_THIRDLOGINUSER = "thirdLoginUser";
	public final static String COMMAND_CHANGEPASSWORD = "changePassword";
	public final static String COMMAND_NOTICELIST = "noticeList";
	/**
	 * The value is "toplineData"; that string appears in the path built by
	 * CreateCommand_TOPLINELIST.
	 */
	public final static String COMMAND_TOPLINELIST = "toplineData";
	public final static String COMMAND_COLLECTQUERY = "collectQuery";
	public final static String COMMAND_USERDYNLIST = "userDynList";
	public final static String COMMAND_PROVESUBMIT = "proveSubmit";
	public final static String COMMAND_COLLECTSUBMIT = "collectSubmit";
	public final static String COMMAND_COLLECTCANCEL = "collectCancel";
	public final static String COMMAND_NOTICEDETAIL = "noticeDetail";
	public final static String COMMAND_VIDEODETAIL = "videoDetail";
	public final static String COMMAND_NOTICEREPLY = "noticeReply";
	public final static String COMMAND_VIDEOREPLY = "videoReply";
	public final static String COMMAND_ZONECATEGORY = "zoneCategory";
	public final static String COMMAND_MYZONEPOSTLIST = "zoneMyPostList";
	public final static String COMMAND_ZONEPOSTLIST = "zonePostList";
	public final static String COMMAND_ZONEPOST = "zonePost";
	public final static String COMMAND_ZONEPOSTDETAIL = "zonePostDetail";
	public final static String COMMAND_ZONEREPLYLIST = "zoneReplyList";
	public final static String COMMAND_ZONECHILDREPLYLIST = "zoneChildReplyList";
	public final static String COMMAND_ZONEREPLY = "zoneReply";
	public final static String COMMAND_ZONEPROVE = "zoneProve";
	public final static String COMMAND_DOCUCATEGORY = "docuCategory";
	public final static String COMMAND_DOCUPOSTLIST = "docuPostList";
	public final static String COMMAND_DOCUDETAIL = "docuDetail";
	public final static String COMMAND_DOCUREPLYLIST = "docuReplyList";
	public final static String COMMAND_DOCUREPLY = "docuReply";
	public final static String COMMAND_LIVELIST = "liveList";
	public final static String COMMAND_LIVEDETAIL = "liveDetail";
	public final static String COMMAND_LIVEREPLY = "liveReply";
	public final static String COMMAND_LIVEREPLYMORE = "liveReplyMore";
	/**
	 * The value is "locationCategory"; CreateCommand_KBLIST writes that string into the path.
	 */
	public final static String COMMAND_KBLIST = "locationCategory";
	public final static String COMMAND_ZONECHILDREPLY = "zoneChildReply";
	public final static String COMMAND_EQUITOPCATEGORY = "equiTopCategory";
	public final static String COMMAND_EQUICATEGORY = "equiCategory";
	public final static String COMMAND_EQUIELEMENT = "equiElement";
	public final static String COMMAND_EQUIDETAIL = "equiDetail";
	public final static String COMMAND_EQUIREPLY = "equiReply";
	public final static String COMMAND_EQUIREPLYMORE = "equiReplyMore";

	public static String CreateCommand(String... params) {

		// The command name is the only value the dispatch looks at; the rest of params is handed
		// to the builder unchanged, command name included at index 0.
		String aCommandType = params[0];

		// Matching uses case-sensitive equals, so "LoginUser" does not match. The constant values
		// are all distinct, so the order of the tests does not change which builder runs. A name
		// that matches no branch falls through to the final else, which returns params[0] by
		// itself, with no path prefix and no query.
		if (aCommandType.equals(COMMAND_LOGIN))
			return CreateCommand_LOGIN(params);

		else if (aCommandType.equals(COMMAND_SCOREINFO))
			return CreateCommand_SCOREINFO(params);

		else if (aCommandType.equals(COMMAND_SCOREADD))
			return CreateCommand_SCOREADD(params);

		else if (aCommandType.equals(COMMAND_VIDEOCATEGORY))
			return CreateCommand_VIDEOCATEGORY(params);

		else if (aCommandType.equals(COMMAND_VIDEOLIST))
			return CreateCommand_VIDEOLIST(params);

		else if (aCommandType.equals(COMMAND_GETAllPHONEBOOK))
			return CreateCommand_GETAllPHONEBOOK(params);

		else if (aCommandType.equals(COMMAND_EDITPHONEBOOK))
			return CreateCommand_EDITPHONEBOOK(params);

		else if (aCommandType.equals(COMMAND_TXTSMSSEND))
			return CreateCommand_TXTSMSSEND(params);

		else if (aCommandType.equals(COMMAND_TASKSUBMIT))
			return CreateCommand_TASKSUBMIT(params);

		else if (aCommandType.equals(COMMAND_FAXRECVANDROID))
			return CreateCommand_FAXRECVANDROID(params);

		else if (aCommandType.equals(COMMAND_FAXRECVUPDATEREADFLAG))
			return CreateCommand_FAXRECVUPDATEREADFLAG(params);

		else if (aCommandType.equals(COMMAND_GETWELCOME))
			return CreateCommand_GETWELCOME(params);

		else if (aCommandType.equals(COMMAND_SAVEWELCOME))
			return CreateCommand_SAVEWELCOME(params);

		else if (aCommandType.equals(COMMAND_CALLLOG))
			return CreateCommand_CALLLOG(params);

		else if (aCommandType.equals(COMMAND_GETEXTNUM))
			return CreateCommand_GETEXTNUM(params);

		else if (aCommandType.equals(COMMAND_UPDATEEXTNUMMENU))
			return CreateCommand_UPDATEEXTNUMMENU(params);

		else if (aCommandType.equals(COMMAND_GETFIXNUMBERINFO))
			return CreateCommand_GETFIXNUMBERINFO(params);

		else if (aCommandType.equals(COMMAND_SAVEFIXNUMBERINFO))
			return CreateCommand_SAVEFIXNUMBERINFO(params);

		else if (aCommandType.equals(COMMAND_ANDROIDFAXSUBMIT))
			return CreateCommand_ANDROIDFAXSUBMIT(params);

		else if (aCommandType.equals(COMMAND_ANDROIDFAXMESSAGE))
			return CreateCommand_ANDROIDFAXMESSAGE(params);

		else if (aCommandType.equals(COMMAND_ANDROIDVOICEMESSAGE))
			return CreateCommand_ANDROIDVOICEMESSAGE(params);

		else if (aCommandType.equals(COMMAND_ANDROIDSMSMESSAGE))
			return CreateCommand_ANDROIDSMSMESSAGE(params);

		else if (aCommandType.equals(COMMAND_EDITUSERINFO))
			return CreateCommand_EDITUSERINFO(params);

		else if (aCommandType.equals(COMMAND_REGISTERUSER))
			return CreateCommand_REGISTERUSER(params);

		else if (aCommandType.equals(COMMAND_LOGINUSER))
			return CreateCommand_LOGINUSER(params);
		else if (aCommandType.equals(COMMAND_THIRDLOGINUSER))
			return CreateCommand_THIRDLOGINUSER(params);
		else if (aCommandType.equals(COMMAND_CHANGEPASSWORD))
			return CreateCommand_CHANGEPASSWORD(params);

		else if (aCommandType.equals(COMMAND_NOTICELIST))
			return CreateCommand_NOTICELIST(params);

		else if (aCommandType.equals(COMMAND_TOPLINELIST))
			return CreateCommand_TOPLINELIST(params);

		else if (aCommandType.equals(COMMAND_COLLECTQUERY))
			return CreateCommand_COLLECTQUERY(params);

		else if (aCommandType.equals(COMMAND_USERDYNLIST))
			return CreateCommand_USERDYNLIST(params);

		else if (aCommandType.equals(COMMAND_PROVESUBMIT))
			return CreateCommand_PROVESUBMIT(params);

		else if (aCommandType.equals(COMMAND_COLLECTSUBMIT))
			return CreateCommand_COLLECTSUBMIT(params);
		else if (aCommandType.equals(COMMAND_COLLECTCANCEL))
			return CreateCommand_COLLECTCANCEL(params);
		else if (aCommandType.equals(COMMAND_NOTICEDETAIL))
			return CreateCommand_NOTICEDETAIL(params);
		else if (aCommandType.equals(COMMAND_VIDEODETAIL))
			return CreateCommand_VIDEODETAIL(params);

		else if (aCommandType.equals(COMMAND_NOTICEREPLY))
			return CreateCommand_NOTICEREPLY(params);

		else if (aCommandType.equals(COMMAND_VIDEOREPLY))
			return CreateCommand_VIDEOREPLY(params);

		else if (aCommandType.equals(COMMAND_ZONECATEGORY))
			return CreateCommand_ZONECATEGORY(params);

		else if (aCommandType.equals(COMMAND_ZONEPOSTLIST))
			return CreateCommand_ZONEPOSTLIST(params);

		else if (aCommandType.equals(COMMAND_MYZONEPOSTLIST))
			return CreateCommand_MYZONEPOSTLIST(params);

		else if (aCommandType.equals(COMMAND_ZONEPOST))
			return CreateCommand_ZONEPOST(params);

		else if (aCommandType.equals(COMMAND_ZONEPOSTDETAIL))
			return CreateCommand_ZONEPOSTDETAIL(params);

		else if (aCommandType.equals(COMMAND_ZONEREPLYLIST))
			return CreateCommand_ZONEREPLYLIST(params);

		else if (aCommandType.equals(COMMAND_ZONECHILDREPLYLIST))
			return CreateCommand_ZONECHILDREPLYLIST(params);

		else if (aCommandType.equals(COMMAND_ZONEREPLY))
			return CreateCommand_ZONEREPLY(params);

		else if (aCommandType.equals(COMMAND_ZONEPROVE))
			return CreateCommand_ZONEPROVE(params);

		else if (aCommandType.equals(COMMAND_DOCUCATEGORY))
			return CreateCommand_DOCUCATEGORY(params);

		else if (aCommandType.equals(COMMAND_DOCUPOSTLIST))
			return CreateCommand_DOCUPOSTLIST(params);

		else if (aCommandType.equals(COMMAND_DOCUDETAIL))
			return CreateCommand_DOCUDETAIL(params);

		else if (aCommandType.equals(COMMAND_DOCUREPLYLIST))
			return CreateCommand_DOCUREPLYLIST(params);

		else if (aCommandType.equals(COMMAND_DOCUREPLY))
			return CreateCommand_DOCUREPLY(params);

		else if (aCommandType.equals(COMMAND_LIVELIST))
			return CreateCommand_LIVELIST(params);

		else if (aCommandType.equals(COMMAND_LIVEDETAIL))
			return CreateCommand_LIVEDETAIL(params);

		else if (aCommandType.equals(COMMAND_LIVEREPLY))
			return CreateCommand_LIVEREPLY(params);

		else if (aCommandType.equals(COMMAND_LIVEREPLYMORE))
			return CreateCommand_LIVEREPLYMORE(params);

		else if (aCommandType.equals(COMMAND_KBLIST))
			return CreateCommand_KBLIST(params);

		else if (aCommandType.equals(COMMAND_ZONECHILDREPLY))
			return CreateCommand_ZONECHILDREPLY(params);

		else if (aCommandType.equals(COMMAND_EQUITOPCATEGORY))
			return CreateCommand_EQUITOPCATEGORY(params);

		else if (aCommandType.equals(COMMAND_EQUICATEGORY))
			return CreateCommand_EQUICATEGORY(params);
		else if (aCommandType.equals(COMMAND_EQUIELEMENT))
			return CreateCommand_EQUIELEMENT(params);
		else if (aCommandType.equals(COMMAND_EQUIDETAIL))
			return CreateCommand_EQUIDETAIL(params);
		else if (aCommandType.equals(COMMAND_EQUIREPLY))
			return CreateCommand_EQUIREPLY(params);
		else if (aCommandType.equals(COMMAND_EQUIREPLYMORE))
			return CreateCommand_EQUIREPLYMORE(params);

		else
			return params[0];
	}

	/**
	 * Ignores its argument and returns "get" for any input, null included.
	 */
	public static String GetDataType(String aCommanType) {

		return "get";
	}

	/**
	 * 编辑用户信息
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_EDITUSERINFO(String... params) {

		// Needs six elements: command, uName, loginEmail, sex, location and fixnumber. It reads up
		// to params[5], so a shorter array throws ArrayIndexOutOfBoundsException.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uName=");
		// Only uName and location go through Uri.encode, which percent-escapes spaces, '&', '='
		// and non-ASCII characters. loginEmail, sex and fixnumber are appended as given. A raw
		// value that contains '&' would therefore split into an extra query pair.
		url.append(Uri.encode(params[1]));

		url.append("&loginEmail=");
		url.append(params[2]);

		url.append("&sex=");
		url.append(params[3]);

		url.append("&location=");
		url.append(Uri.encode(params[4]));

		url.append("&fixnumber=");
		url.append(params[5]);

		return url.toString();
	}

	/**
	 * 注册用户
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_REGISTERUSER(String... params) {
		// Needs five elements: command, loginEmail, password, uName and imei. Of these, only uName
		// is percent-encoded.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("loginEmail=");
		url.append(params[1]);

		url.append("&password=");
		url.append(params[2]);

		url.append("&uName=");
		url.append(Uri.encode(params[3]));

		url.append("&imei=");
		url.append(params[4]);

		return url.toString();
	}

	/**
	 * 用户登录
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_LOGINUSER(String... params) {
		// Needs three elements: command, loginEmail and password. Both values are appended
		// unencoded. Example: ("loginUser", "x@y", "p") gives
		// "...loginUser.action?loginEmail=x@y&password=p".
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("loginEmail=");
		url.append(params[1]);

		url.append("&password=");
		url.append(params[2]);

		return url.toString();
	}

	/**
	 * 第三方用户登录
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_THIRDLOGINUSER(String... params) {
		// Needs eight elements, indexes 1 to 7: openId, gender, screen_name, photo, access_token,
		// imei and loginType. screen_name is the only encoded value, so the photo value and the
		// others must already be query-safe.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("openId=");
		url.append(params[1]);

		url.append("&gender=");
		url.append(params[2]);
		url.append("&screen_name=");
		url.append(Uri.encode(params[3]));
		url.append("&photo=");
		url.append(params[4]);
		url.append("&access_token=");
		url.append(params[5]);
		url.append("&imei=");
		url.append(params[6]);
		url.append("&loginType=");
		url.append(params[7]);
		return url.toString();
	}

	/**
	 * 修改密码
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_CHANGEPASSWORD(String... params) {
		// Needs four elements: command, uId, oldPassword and newPassword. All three values go in
		// unencoded.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&oldPassword=");
		url.append(params[2]);

		url.append("&newPassword=");
		url.append(params[3]);

		return url.toString();
	}

	/**
	 * 获取公告列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_NOTICELIST(String... params) {
		// Needs five elements: uId, postId, operaType and type, in that order. The positions map
		// straight to the keys, so swapping two arguments sends them under the wrong names without
		// any error.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&postId=");
		url.append(params[2]);

		url.append("&operaType=");
		url.append(params[3]);

		url.append("&type=");
		url.append(params[4]);

		return url.toString();
	}

	/**
	 * 获取头条公告列表
	 * 
	 * @param params
	 *            params[1]:uid params[2]:topId params[3]:operaType
	 * @return
	 */
	private static String CreateCommand_TOPLINELIST(String... params) {
		// Needs four elements: uId, topId and operaType. Unlike CreateCommand_NOTICELIST, it sends
		// no type key.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&topId=");
		url.append(params[2]);

		url.append("&operaType=");
		url.append(params[3]);

		return url.toString();
	}

	/**
	 * 点击功能点-查询是否收藏该功能
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_COLLECTQUERY(String... params) {
		// Needs five elements: uId, imei, collectId and operaType.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&imei=");
		url.append(params[2]);

		url.append("&collectId=");
		url.append(params[3]);

		url.append("&operaType=");
		url.append(params[4]);
		// Logs the finished URL at info level with the method name as the tag. The return value is
		// a second toString of the same buffer, so logging does not change the result.
		Log.i("CreateCommand_COLLECTQUERY", url.toString());
		return url.toString();
	}

	/**
	 * 动态列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_USERDYNLIST(String... params) {
		// Needs nine elements: uId, operaType, five time values at indexes 3 to 7, and type at
		// index 8.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&operaType=");
		url.append(params[2]);

		url.append("&proveTime0=");
		// Each time value is wrapped in single quotes before it is appended, and the quotes are
		// not encoded. Example: params[3] = "t0" produces "&proveTime0='t0'". The same wrapping
		// applies to proveTime1 through proveTime4.
		url.append("'" + params[3] + "'");

		url.append("&proveTime1=");
		url.append("'" + params[4] + "'");

		url.append("&proveTime2=");
		url.append("'" + params[5] + "'");

		url.append("&proveTime3=");
		url.append("'" + params[6] + "'");

		url.append("&proveTime4=");
		url.append("'" + params[7] + "'");

		url.append("&type=");
		// type comes last, at index 8, after the five quoted time values.
		url.append(params[8]);
		Log.i("CreateCommand_USERDYNLIST", url.toString());
		return url.toString();
	}

	/**
	 * 点赞
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_PROVESUBMIT(String... params) {
		// Needs four elements in the order type, linkId, imei. This query has no uId, unlike the
		// collect builders.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("type=");
		url.append(params[1]);

		url.append("&linkId=");
		url.append(params[2]);

		url.append("&imei=");
		url.append(params[3]);
		Log.i("CreateCommand_PROVESUBMIT", url.toString());
		return url.toString();
	}

	/**
	 * 点击功能点-用户收藏该功能
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_COLLECTSUBMIT(String... params) {
		// Needs five elements: uId, imei, type and linkId. The query has the same shape as in
		// CreateCommand_COLLECTCANCEL; only the command segment in the path differs.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&imei=");
		url.append(params[2]);

		url.append("&type=");
		url.append(params[3]);

		url.append("&linkId=");
		url.append(params[4]);
		Log.i("CreateCommand_COLLECTSUBMIT", url.toString());
		return url.toString();
	}

	/**
	 * 点击功能点-用户取消收藏该功能
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_COLLECTCANCEL(String... params) {
		// Produces the same query keys in the same order as CreateCommand_COLLECTSUBMIT, so the
		// two requests differ only in the command segment of the path.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);

		url.append("&imei=");
		url.append(params[2]);

		url.append("&type=");
		url.append(params[3]);

		url.append("&linkId=");
		url.append(params[4]);
		Log.i("CreateCommand_COLLECTCANCEL", url.toString());
		return url.toString();
	}

	/**
	 * 获取公告详情
	 * 
	 * @param params
	 *            params[1]:postId
	 * @return
	 */
	private static String CreateCommand_NOTICEDETAIL(String... params) {
		// The first key is written as "&postId=" directly after "?". Example: ("noticeDetail",
		// "7") yields "/action/mod-android/noticeDetail.action?&postId=7".
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("&postId=");
		url.append(params[1]);
		return url.toString();
	}

	/**
	 * 获取视频公告详情
	 * 
	 * @param params
	 *            params[1]:videoId
	 * @return
	 */
	private static String CreateCommand_VIDEODETAIL(String... params) {
		// Like CreateCommand_NOTICEDETAIL, the single key follows "?" with a leading '&'. Example:
		// ("videoDetail", "3") yields "...videoDetail.action?&videoId=3".
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");

		url.append(params[0]);
		url.append(".action?");

		url.append("&videoId=");
		url.append(params[1]);
		Log.i("CreateCommand_VIDEODETAIL", url.toString());
		return url.toString();
	}

	/**
	 * 公告评论
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_NOTICEREPLY(String... params) {
		// Needs five elements: postId, uId, replyContent and location. The postId key also starts
		// with '&' right after "?". Only replyContent is percent-encoded.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("&postId=");
		url.append(params[1]);

		url.append("&uId=");
		url.append(params[2]);

		url.append("&replyContent=");
		url.append(Uri.encode(params[3]));

		url.append("&location=");
		url.append(params[4]);
		return url.toString();
	}

	/**
	 * 视频评论
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_VIDEOREPLY(String... params) {
		// Needs five elements: videoId, uId, replyContent and location. Only replyContent is
		// encoded; location is appended as given.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("videoId=");
		url.append(params[1]);

		url.append("&uId=");
		url.append(params[2]);

		url.append("&replyContent=");
		url.append(Uri.encode(params[3]));

		url.append("&location=");
		url.append(params[4]);
		Log.i("CreateCommand_VIDEOREPLY", url.toString());
		return url.toString();
	}

	/**
	 * 获取指定回复的所有二级回复
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ZONECHILDREPLYLIST(
			String[] params) {
		// Declared with String[] instead of varargs. CreateCommand passes its own varargs array
		// straight through, so the call compiles and the builder sees the same array. Only
		// params[1] is read, as replyId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("replyId=");
		url.append(params[1]);
		return url.toString();
	}

	/***************************************************************/

	// ----自在乐活模块---

	/**
	 * 获取乐活一级分类列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ZONECATEGORY(String... params) {
		// Needs two elements and sends only uId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		return url.toString();
	}

	/**
	 * 获取乐活二级分类下的贴子列表
	 * 
	 * @param params
	 *            params[1]:uid params[2]:cateId====>二级目录ID params[3]:操作类型
	 *            params[4]:时间 params[5]:postId(可选)
	 * @return
	 */
	private static String CreateCommand_ZONEPOSTLIST(String... params) {
		// Needs at least five elements: uId, cateId, operaType and replyTime. A sixth element,
		// postId, is optional.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		url.append("&cateId=");
		url.append(params[2]);
		url.append("&operaType=");
		url.append(params[3]);
		url.append("&replyTime=");
		// replyTime is wrapped in single quotes, as in CreateCommand_USERDYNLIST. Example: "r"
		// becomes "&replyTime='r'".
		url.append("'" + params[4] + "'");
		// 判断是否有POSTID
		if (params.length > 5) {
			// Reached only when params.length is greater than 5. With exactly five elements the
			// URL ends after replyTime; with six it gains "&postId=<params[5]>". Any elements
			// after index 5 are ignored.
			url.append("&postId=");
			url.append(params[5]);
		}
		return url.toString();
	}

	/**
	 * 获取我的贴子列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_MYZONEPOSTLIST(String... params) {
		// Needs six elements: uId, cateId, operaType, replyTime and imei. Unlike
		// CreateCommand_ZONEPOSTLIST, replyTime is appended without quotes and imei is mandatory,
		// so index 5 must exist.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		url.append("&cateId=");
		url.append(params[2]);
		url.append("&operaType=");
		url.append(params[3]);
		url.append("&replyTime=");
		url.append(params[4]);
		url.append("&imei=");
		url.append(params[5]);
		Log.i("MYZONEPOSTLIST", url.toString());
		return url.toString();
	}

	/**
	 * 发贴子
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ZONEPOST(String... params) {
		// Needs nine elements, indexes 1 to 8: uId, cateId, title, content, picPosition, picList,
		// location and imei. Only title and content are percent-encoded, so picList must already
		// be query-safe when passed in.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		url.append("&cateId=");
		url.append(params[2]);
		url.append("&title=");
		url.append(Uri.encode(params[3]));
		url.append("&content=");
		url.append(Uri.encode(params[4]));
		url.append("&picPosition=");
		url.append(params[5]);
		url.append("&picList=");
		url.append(params[6]);
		url.append("&location=");
		url.append(params[7]);
		url.append("&imei=");
		url.append(params[8]);
		Log.i("ZONEPOST", url.toString());
		return url.toString();
	}

	/**
	 * 获取乐活贴子详情
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ZONEPOSTDETAIL(String... params) {
		// Needs three elements: uId and postId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		url.append("&postId=");
		url.append(params[2]);
		Log.i("CreateCommand_ZONEPOSTDETAIL", url.toString());
		return url.toString();
	}

	/**
	 * 获取乐活回复列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ZONEREPLYLIST(String... params) {
		// Needs three elements: postId and replyId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("postId=");
		url.append(params[1]);
		url.append("&replyId=");
		url.append(params[2]);
		Log.i("CreateCommand_ZONEREPLYLIST", url.toString());
		return url.toString();
	}

	/**
	 * 回复复评论
	 * 
	 * @param params
	 *            uId,replyId,replyContent,location,imei,contentType,
	 *            voiceContent,voiceTimespan
	 * @return
	 */
	private static String CreateCommand_ZONECHILDREPLY(String[] params) {
		// Takes indexes 1 to 6 for every call: uId, replyId, replyContent, location, imei and
		// contentType. It also needs indexes 7 and 8 when the reply is not plain text.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&replyId=");
		url.append(params[2]);

		// Index 3 is skipped at this point on purpose. It holds replyContent, which is appended
		// later and only for text replies, so location (index 4) follows replyId in the query.
		url.append("&location=");
		url.append(params[4]);

		url.append("&imei=");
		url.append(params[5]);

		// 根据类型选择不同参数
		url.append("&contentType=");
		// contentType is always sent, whatever its value, before the branch decides which content
		// keys follow.
		url.append(params[6]);
		// Calling equals on the literal means a null params[6] does not throw; it takes the else
		// branch. Example: contentType "0" appends the encoded replyContent from index 3 and needs
		// only seven elements. Any other value, such as "1", appends voiceContent and
		// voiceTimespan from indexes 7 and 8, so the array must then hold nine elements.
		if ("0".equals(params[6])) {
			url.append("&replyContent=");
			url.append(Uri.encode(params[3]));
		} else {
			url.append("&voiceContent=");
			url.append(params[7]);
			url.append("&voiceTimespan=");
			url.append(params[8]);
		}
		return url.toString();
	}

	/**
	 * 回复评论
	 * 
	 * @param params
	 *            uId,postId,replyContent,location,imei
	 * @return
	 */
	private static String CreateCommand_ZONEREPLY(String... params) {
		// Needs six elements: uId, postId, replyContent, location and imei. Only replyContent is
		// encoded.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&postId=");
		url.append(params[2]);

		url.append("&replyContent=");
		url.append(Uri.encode(params[3]));

		url.append("&location=");
		url.append(params[4]);

		url.append("&imei=");
		url.append(params[5]);
		return url.toString();
	}

	/**
	 * 点赞
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ZONEPROVE(String... params) {
		// Needs two elements and sends only postId, with no user or device identifier.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("postId=");
		url.append(params[1]);
		return url.toString();
	}

	/**************************************************************/

	//
	// 动用文档Action
	//

	/**
	 * 获取动用文档大分类列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_DOCUCATEGORY(String... params) {
		// Needs four elements: uId, type and videoType.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&type=");
		url.append(params[2]);

		url.append("&videoType=");
		url.append(params[3]);
		Log.i("CreateCommand_DOCUCATEGORY", url.toString());
		return url.toString();
	}

	/**
	 * 获取装备一级/二级目录
	 * 
	 * @param params
	 * @return
	 */

	private static String CreateCommand_EQUITOPCATEGORY(String... params) {
		// Needs two elements and sends a single type value.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("type=");
		url.append(params[1]);
		Log.i("CreateCommand_EQUITOPCATEGORY", url.toString());
		return url.toString();
	}

	/**
	 * Builds the same query shape as CreateCommand_EQUITOPCATEGORY, a single type from params[1].
	 * Only the command segment in the path and the log tag differ.
	 */
	private static String CreateCommand_EQUICATEGORY(String... params) {
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("type=");
		url.append(params[1]);
		Log.i("CreateCommand_EQUICATEGORY", url.toString());
		return url.toString();
	}

	/**
	 * Needs four elements: cateId, postTime and operaType. postTime is appended without quotes.
	 * The query matches CreateCommand_VIDEOLIST apart from the command segment.
	 */
	private static String CreateCommand_EQUIELEMENT(String... params) {
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("cateId=");
		url.append(params[1]);

		url.append("&postTime=");
		url.append(params[2]);

		url.append("&operaType=");
		url.append(params[3]);
		Log.i("CreateCommand_EQUIELEMENT", url.toString());
		return url.toString();
	}

	/**
	 * Needs two elements and sends only equiId.
	 */
	private static String CreateCommand_EQUIDETAIL(String... params) {
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("equiId=");
		url.append(params[1]);
		Log.i("CreateCommand_EQUIDETAIL", url.toString());
		return url.toString();
	}

	/**
	 * Needs five elements: equiId, uId, replyContent and location. Only replyContent is encoded.
	 */
	private static String CreateCommand_EQUIREPLY(String... params) {
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("equiId=");
		url.append(params[1]);

		url.append("&uId=");
		url.append(params[2]);

		url.append("&replyContent=");
		url.append(Uri.encode(params[3]));

		url.append("&location=");
		url.append(params[4]);
		Log.i("CreateCommand_EQUIREPLY", url.toString());
		return url.toString();
	}

	/**
	 * Needs three elements: equiId and replyId.
	 */
	private static String CreateCommand_EQUIREPLYMORE(String... params) {
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("equiId=");
		url.append(params[1]);

		url.append("&replyId=");
		url.append(params[2]);

		Log.i("CreateCommand_EQUIREPLYMORE", url.toString());
		return url.toString();
	}

	/**
	 * 获取动用贴子列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_DOCUPOSTLIST(String... params) {
		// Needs five elements: uId, cateId, operaType and docuId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		url.append("&cateId=");
		url.append(params[2]);
		url.append("&operaType=");
		url.append(params[3]);
		url.append("&docuId=");
		url.append(params[4]);
		Log.i("DOCUPOSTLIST", url.toString());
		return url.toString();
	}

	/**
	 * 获取动用文档详情接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_DOCUDETAIL(String... params) {
		// Needs three elements: uId and docuId. The log tag here is "DocuDetail", not the method
		// name.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);
		url.append("&docuId=");
		url.append(params[2]);
		Log.i("DocuDetail", url.toString());
		return url.toString();
	}

	/**
	 * 获取问答回复列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_DOCUREPLYLIST(String... params) {
		// Needs three elements: docuId and replyId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("docuId=");
		url.append(params[1]);
		url.append("&replyId=");
		url.append(params[2]);
		return url.toString();
	}

	/**
	 * 问答评论
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_DOCUREPLY(String... params) {
		// Needs five elements: uId, docuId, replyContent and location. Only replyContent is
		// encoded.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("uId=");
		url.append(params[1]);

		url.append("&docuId=");
		url.append(params[2]);

		url.append("&replyContent=");
		url.append(Uri.encode(params[3]));

		url.append("&location=");
		url.append(params[4]);
		return url.toString();
	}

	/**************************************************************/

	//
	// 直播Action
	//

	/**
	 * 直播列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_LIVELIST(String... params) {
		// Needs two elements and sends only uId. The log tag is the literal "live Url---->".
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);
		Log.i("live Url---->", url.toString());
		return url.toString();
	}

	/**
	 * 看病小助手
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_KBLIST(String... params) {
		// The path segment comes from params[0], which the dispatcher matched against
		// "locationCategory". Needs three elements: uId and type.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&type=");
		url.append(params[2]);
		Log.i("KB Url---->", url.toString());
		return url.toString();
	}

	/**
	 * 获取直播详情
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_LIVEDETAIL(String... params) {
		// Needs two elements and sends only liveId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("liveId=");
		url.append(params[1]);
		return url.toString();
	}

	/**
	 * 直播评论
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_LIVEREPLY(String... params) {
		// Needs five elements: liveId, uId, replyContent and location. The query has the same
		// shape as CreateCommand_VIDEOREPLY, with liveId as the first key.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("liveId=");
		url.append(params[1]);

		url.append("&uId=");
		url.append(params[2]);

		url.append("&replyContent=");
		url.append(Uri.encode(params[3]));

		url.append("&location=");
		url.append(params[4]);
		return url.toString();
	}

	/**
	 * 获取直播问答评论
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_LIVEREPLYMORE(String... params) {
		// Needs three elements: liveId and replyId.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("liveId=");
		url.append(params[1]);
		url.append("&replyId=");
		url.append(params[2]);
		return url.toString();
	}

	/**************************************************************/

	//
	// 登录Action
	//

	/**
	 * 手机号登陆
	 * 
	 * @param params
	 *            除包含登录命令外，还有手机号、客户端版本号、运营商、手机型号
	 * @return
	 */
	private static String CreateCommand_LOGIN(String... params) {
		// Needs five elements. None of the four values is encoded, so a clientModel value
		// containing spaces or '&' is passed into the query unchanged.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");
		url.append("mobile_num=");
		url.append(params[1]);
		url.append("&clientVersion=");
		url.append(params[2]);
		url.append("&clientOperator=");
		url.append(params[3]);
		url.append("&clientModel=");
		url.append(params[4]);
		return url.toString();
	}

	/**************************************************************/

	/**
	 * 获取所有电话本内容
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_GETAllPHONEBOOK(String... params) {

		// Needs three elements: fixnumber and extnum. The query has the same keys as
		// CreateCommand_GETEXTNUM; the two differ only in the path segment.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&extnum=");

		url.append(params[2]);

		return url.toString();
	}

	/**
	 * 同步修改电话本数据
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_EDITPHONEBOOK(String... params) {

		// Needs nine elements, indexes 1 to 8: bookid, bookname, groupid, mobile, danwei, hometel,
		// bumen and the email field. None is percent-encoded, so a bookname with spaces or
		// non-ASCII text reaches the URL as given.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("bookid=");

		url.append(params[1]);

		url.append("&bookname=");

		url.append(params[2]);

		url.append("&groupid=");

		url.append(params[3]);

		url.append("&mobile=");

		url.append(params[4]);

		url.append("&danwei=");

		url.append(params[5]);

		url.append("&hometel=");

		url.append(params[6]);

		url.append("&bumen=");

		url.append(params[7]);

		// The key is emitted exactly as spelled here, so the receiving side gets the name "eamil".
		url.append("&eamil=");

		url.append(params[8]);

		return url.toString();
	}

	/**
	 * 手机Android发短信接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_TXTSMSSEND(String... params) {

		// Dispatched for the "voiceSmsSend" name. Needs four elements: fixnumber, Sms_Content and
		// SubmitNumber. Only the message text is encoded.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&Sms_Content=");

		url.append(Uri.encode(params[2]));

		url.append("&SubmitNumber=");

		url.append(params[3]);

		return url.toString();
	}

	/**
	 * 发送任务接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_TASKSUBMIT(String... params) {

		// Same layout as CreateCommand_TXTSMSSEND, except that the first key is Account_Name
		// instead of fixnumber. Sms_Content is encoded and SubmitNumber is appended as given.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("Account_Name=");

		url.append(params[1]);

		url.append("&Sms_Content=");

		url.append(Uri.encode(params[2]));

		url.append("&SubmitNumber=");

		url.append(params[3]);

		return url.toString();
	}

	/**
	 * 获取传真列表接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_FAXRECVANDROID(String... params) {

		// Needs four elements: fixnumber, extnum and cur_page. Note the underscore in cur_page;
		// the message-list builders below use curpage instead.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&extnum=");

		url.append(params[2]);

		url.append("&cur_page=");

		url.append(params[3]);
		// Logs the URL with the tag "faxRec--->" before returning it.
		Log.i("faxRec--->", url.toString());
		return url.toString();
	}

	/**
	 * 更新传真旧列接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_FAXRECVUPDATEREADFLAG(String... params) {

		// Needs four elements: fixnumber, readflagKey and selectList. selectList is appended
		// unencoded, so any separators inside it must already be query-safe.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&readflagKey=");

		url.append(params[2]);

		url.append("&selectList=");

		url.append(params[3]);

		return url.toString();
	}

	/**
	 * App欢迎语设置
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_GETWELCOME(String... params) {

		// Needs two elements and sends only fixnumber.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		return url.toString();
	}

	/**
	 * 修改App欢迎语接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_SAVEWELCOME(String... params) {

		// Needs four elements: fixnumber, nodeid and keyword. keyword is not encoded, unlike the
		// free-text fields in the reply builders.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&nodeid=");

		url.append(params[2]);

		url.append("&keyword=");

		url.append(params[3]);

		return url.toString();
	}

	/**
	 * App呼叫记录接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_CALLLOG(String... params) {

		// Needs four elements: fixnumber, status and cur_page.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&status=");

		url.append(params[2]);

		url.append("&cur_page=");

		url.append(params[3]);

		return url.toString();
	}

	/**
	 * 获取App的分机列表信息
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_GETEXTNUM(String... params) {

		// Needs three elements: fixnumber and extnum.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&extnum=");

		url.append(params[2]);

		return url.toString();
	}

	/**
	 * 更新App分机
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_UPDATEEXTNUMMENU(String... params) {

		// Needs four elements: fixnumber, extnum and menuList. menuList is appended as given.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&extnum=");

		url.append(params[2]);

		url.append("&menuList=");

		url.append(params[3]);

		return url.toString();
	}

	/**
	 * App信息获取接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_GETFIXNUMBERINFO(String... params) {

		// Needs two elements and sends only fixnumber.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		return url.toString();
	}

	/**
	 * 个人信息修改接口保存
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_SAVEFIXNUMBERINFO(String... params) {

		// Needs nine elements. fixnumber sits at index 3, not index 1 as in the other fixnumber
		// builders, so callers must order the arguments company name, company address, fixnumber,
		// and so on. None of the values is encoded.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("companyname=");

		url.append(params[1]);

		url.append("&companyaddress=");

		url.append(params[2]);

		url.append("&fixnumber=");

		url.append(params[3]);

		url.append("&phonenum=");

		url.append(params[4]);

		url.append("&mobilenum=");

		url.append(params[5]);

		url.append("&androidmobile=");

		url.append(params[6]);

		url.append("&linkman=");

		url.append(params[7]);

		url.append("&companyemail=");

		url.append(params[8]);

		return url.toString();
	}

	/**
	 * Android发传真接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ANDROIDFAXSUBMIT(String... params) {

		// Needs five elements: fixnumber, telnumber, faxFile and title. Only title passes through
		// Uri.encode.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&telnumber=");

		url.append(params[2]);

		url.append("&faxFile=");

		url.append(params[3]);

		url.append("&title=");

		url.append(Uri.encode(params[4]));

		return url.toString();
	}

	/**
	 * 获取传真接收列表接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ANDROIDFAXMESSAGE(String... params) {

		// Needs six elements: fixnumber, curpage, clientVersion, clientOperator and clientModel.
		// CreateCommand_ANDROIDVOICEMESSAGE and CreateCommand_ANDROIDSMSMESSAGE build the same
		// query; only the path segment differs.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&curpage=");

		url.append(params[2]);

		url.append("&clientVersion=");

		url.append(params[3]);

		url.append("&clientOperator=");

		url.append(params[4]);

		url.append("&clientModel=");

		url.append(params[5]);
		return url.toString();
	}

	/**
	 * 获取语音邮件列表接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ANDROIDVOICEMESSAGE(String... params) {

		// Same query as CreateCommand_ANDROIDFAXMESSAGE. The page key here is curpage, without the
		// underscore used by CreateCommand_CALLLOG.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&curpage=");

		url.append(params[2]);

		url.append("&clientVersion=");

		url.append(params[3]);

		url.append("&clientOperator=");

		url.append(params[4]);

		url.append("&clientModel=");

		url.append(params[5]);

		return url.toString();
	}

	/**
	 * 获取云短信列表接口
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_ANDROIDSMSMESSAGE(String... params) {

		// Same six-element layout as the fax and voice message builders. Only the command segment
		// in the path changes.
		StringBuffer url = new StringBuffer();

		url.append("/action/mod-android");

		url.append("/");

		url.append(params[0]);

		url.append(".action?");

		url.append("fixnumber=");

		url.append(params[1]);

		url.append("&curpage=");

		url.append(params[2]);

		url.append("&clientVersion=");

		url.append(params[3]);

		url.append("&clientOperator=");

		url.append(params[4]);

		url.append("&clientModel=");

		url.append(params[5]);

		return url.toString();
	}

	/**
	 * 获取视频一级分类
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_VIDEOCATEGORY(String... params) {
		// Needs two elements and sends a single type value. The log tag ends with a colon.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("type=");
		url.append(params[1]);
		Log.i("CreateCommand_VIDEOCATEGORY:", url.toString());
		return url.toString();
	}

	/**
	 * 获取视频列表
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_VIDEOLIST(String... params) {
		// Dispatched for "videoElement". Needs four elements: cateId, postTime and operaType.
		// postTime is appended without quotes.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("cateId=");
		url.append(params[1]);

		url.append("&postTime=");
		url.append(params[2]);

		url.append("&operaType=");
		url.append(params[3]);
		Log.i("CreateCommand_VIDEOLIST", url.toString());
		return url.toString();
	}

	/**
	 * 获取我的点数
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_SCOREINFO(String... params) {
		// Needs three elements: uId and imei.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&imei=");
		url.append(params[2]);
		return url.toString();
	}

	/**
	 * 点数增加
	 * 
	 * @param params
	 * @return
	 */
	private static String CreateCommand_SCOREADD(String... params) {
		// Needs six elements: uId, imei, scoreAdd, sourceType and postId. scoreAdd is sent as the
		// caller's string, so the builder does no numeric check or conversion.
		StringBuffer url = new StringBuffer();
		url.append("/action/mod-android");
		url.append("/");
		url.append(params[0]);
		url.append(".action?");

		url.append("uId=");
		url.append(params[1]);

		url.append("&imei=");
		url.append(params[2]);

		url.append("&scoreAdd=");
		url.append(params[3]);

		url.append("&sourceType=");
		url.append(params[4]);

		url.append("&postId=");
		url.append(params[5]);
		Log.i("CreateCommand_SCOREADD", url.toString());
		return url.toString();
	}

	/**************************************************************/
}
