/*
 * Builds request URLs for the app's account, phone, password, search and feedback endpoints, and
 * converts file sizes between byte counts and unit strings. Each builder is a static method that
 * concatenates a fixed endpoint with query parameters, URL-encoding some values with UTF-8 through
 * URLEncoder directly or through encodeParam. formatSize and parseSizeToBytes both use 1024-based
 * units B, KB, MB and GB. The class holds no instance state; the two static fields are only a
 * pattern and an endpoint string.
 */
package app.net.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 此类管理获取api接口地址
 *
 */

public class ApiUrlBuilder {
	public static String searchApiUrl="http://api3.gamesite.example/installer/search";
	/**
	 * Captures a decimal number followed by B, KB, MB or GB, for example "12.5MB" gives group 1
	 * "12.5" and group 2 "MB".
	 */
	public static Pattern sizePattern=Pattern.compile("([\\d.]+)([KMG]?B)");

	/**
	 * Null is passed through unchanged rather than encoded. UTF-8 is a charset every Java runtime
	 * must support, so the fallback of returning the raw value is not reached in practice.
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * Widens to float so both overloads share one formatting path.
	 */
	public static String formatSize(long size) {
		return formatSize((float) size);
	}

	public static String formatSize(float size) {
		// "#.00" always prints two decimals, for example 1536 bytes gives 1536/1024 = 1.5, printed
		// as "1.50KB".
		DecimalFormat decimalFormat = new DecimalFormat("#.00");
		// Zero is special-cased because "#.00" would render it as ".00".
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return decimalFormat.format(size) + "B";
		} else if (size < 1048576) {
			return decimalFormat.format((double) size / (double) 1024) + "KB";
		} else if (size < 1073741824) {
			return decimalFormat.format((double) size / (double) 1048576) + "MB";
		} else {
			return decimalFormat.format((double) size / (double) 1073741824) + "GB";
		}
	}
	
	
	/**
	 * 绑定手机
	 * 
	 * @param token
	 * @param phone
	 * @param mobilecode
	 * @return
	 */
	public final static String bindMobileUrl(String token,String phone,String mobilecode){
		// Only the token is encoded; the token stays empty if encoding throws.
		String encodeToken="";
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gamesite.example/feedearn/bindmobile?token="+encodeToken+"&phone="+phone+"&mobilecode="+mobilecode;
	}
	/**
	 * 编辑用户信息
	 * @param token
	 * @param nickname
	 * @param gender
	 * @param birth
	 * @return
	 */
	public final static String editUserInfoUrl(String token,String nickname,int gender,String birth) {
		String encodeToken="";
		String encodeNickname="";		
		// If token encoding fails, the URL is returned at once with an empty token and an empty
		// nickname; otherwise the nickname is encoded next.
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
			return "https://api3.gamesite.example/feedearn/edituserinfo?token="+encodeToken+"&nickname="+encodeNickname+"&gender="+gender+"&birth="+birth;
		}		
		try {			
			encodeNickname=URLEncoder.encode(nickname,"utf-8");
		} catch (UnsupportedEncodingException e) {			
		}
		return "https://api3.gamesite.example/feedearn/edituserinfo?token="+encodeToken+"&nickname="+encodeNickname+"&gender="+gender+"&birth="+birth;
	}
	/**
	 * 编辑用户名
	 * 
	 * @param token
	 * @param username
	 * @return
	 */
	public final static String editUsernameUrl(String token,String username){
		String encodeToken="";
		// Token and username share one try, so a failure on the token also leaves username
		// unencoded.
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
			username=URLEncoder.encode(username,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gamesite.example/feedearn/editusername?token="+encodeToken+"&username="+username;
	}
	
	/**
	 * 生成搜索的url
	 * @param keyword
	 * @param page
	 * @return
	 */
	public static String buildSearchUrl(String keyword,int page){
		String encodeKeyword="";
		try {
			encodeKeyword=URLEncoder.encode(keyword,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		// Page size is fixed at 20 results and page is passed through as given.
		String url="http://api3.gamesite.example/installer/search"+"?keyword="+encodeKeyword+"&length="+20+"&page="+page;
		return url;
		
	}
	
	/**
	 * 获取手机验证码
	 * 
	 * @param token
	 * @param phone
	 * @param type
	 * @return
	 */
	public final static String mobileCodeUrl(String token,String phone,int type){
		// Same token-encoding pattern as bindMobileUrl; phone and type are appended as given.
		String encodeToken="";
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gamesite.example/feedearn/mobilecode?token="+encodeToken+"&phone="+phone+"&type="+type;
	}
	
	/**
	 * 解绑手机
	 * @param token
	 * @param mobilecode
	 * @return
	 */
	public final static String untieMobileUrl(String token,String mobilecode){
		String encodeToken="";
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://api3.gamesite.example/feedearn/untiemobile?token="+encodeToken+"&mobilecode="+mobilecode;
	}
	/**
	 * 反馈地址
	 * @return
	 */
	public final static String feedbackUrl(){
		return "https://3g.gamesite.example/feedback.html";
	}
	
	
	/**
	 * identity, yzm and passwd go through encodeParam; time, from and signature are appended as
	 * given.
	 */
	public final static String forgotPasswordUrl(String time,String identity,String passwd,String yzm,String from,String signature){
		StringBuilder sb=new StringBuilder();
		// The action name is part of the fixed base string, so every later parameter starts with
		// "&".
		sb.append("https://i.gamesite.example/api.html?action=forgotpasswd");
		sb.append("&time=").append(time);
		sb.append("&identity=").append(encodeParam(identity));
		sb.append("&yzm=").append(encodeParam(yzm));
		sb.append("&from=").append(from);
		sb.append("&passwd=").append(encodeParam(passwd));
		sb.append("&signature=").append(signature);
		return sb.toString();
	}
	/**
	 * 手机邮箱接口
	 * 
	 * @param time
	 * @param identity
	 * @param way
	 * @param operate
	 * @param from
	 * @param type
	 * @param signature
	 * @return
	 */
	public final static String mobileEmailInterfaceUrl(String time,String identity,int way,String operate,String from,int type,String signature){
		// Parameters are appended in the fixed order time, identity, way, operate, from, type,
		// signature.
		StringBuilder sb=new StringBuilder();
		sb.append("https://i.gamesite.example/api.html?action=mobileEmailInterface");
		sb.append("&time=").append(time);
		sb.append("&identity=").append(identity);
		sb.append("&way=").append(way);
		sb.append("&operate=").append(operate);
		sb.append("&from=").append(from);
		sb.append("&type=").append(type);
		sb.append("&signature=").append(signature);
		return sb.toString();
	}
	
	
	/**
	 * 
	 * 邮箱,手机号注册
	 * 
	 * @param time
	 * @param identity
	 * @param username
	 * @param passwd
	 * @param way
	 * @param yzm
	 * @param from
	 * @param signature
	 * @return
	 */
	public final static String registerUrl(String time,String identity,String username,String passwd,int way,String yzm,String from,String signature){
		// Same layout as forgotPasswordUrl plus the way and username parameters; username is
		// encoded too.
		StringBuilder sb=new StringBuilder();
		sb.append("https://i.gamesite.example/api.html?action=registerWithYzmAndUserName");
		sb.append("&time=").append(time);
		sb.append("&identity=").append(encodeParam(identity));
		sb.append("&way=").append(way);
		sb.append("&username=").append(encodeParam(username));
		sb.append("&yzm=").append(encodeParam(yzm));
		sb.append("&from=").append(from);
		sb.append("&passwd=").append(encodeParam(passwd));
		sb.append("&signature=").append(signature);
		return sb.toString();
	}
	
	
	public final static String updatePasswordUrl(String pwd,String code,String tel,String token){
		// The token is encoded inline, while tel, code and pwd go through encodeParam.
		String encodeToken="";
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://3g.gamesite.example/app/api/updateinfo?token="+encodeToken+"&tel="+encodeParam(tel)+"&code="+encodeParam(code)+"&pwd="+encodeParam(pwd);
	}
	
	
	/**
	 * 编辑手机号
	 * @param tel
	 * @param token
	 * @param type
	 * @return
	 */
	public final static String updateTelUrl(String tel,String token,int type){
		// Targets the same endpoint as updatePasswordUrl but sends tel and type instead of code
		// and pwd.
		String encodeToken="";
		try {
			encodeToken=URLEncoder.encode(token,"utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return "https://3g.gamesite.example/app/api/updateinfo?token="+encodeToken+"&tel="+tel+"&type="+type;
	}
	
	
	/**
	 * Scans for the first size token anywhere in the text, so "Size: 2.5GB" still matches. For
	 * "1.5MB" it returns 1.5 × 1024 × 1024 = 1572864.
	 */
	public static float parseSizeToBytes(String size){
		Matcher matcher=sizePattern.matcher(size);
		// With no match, 0 is returned.
		if(matcher.find()){
			String num=matcher.group(1);
			String unit=matcher.group(2);
			float n=0.0f;
			try{
				// The pattern allows only these four units, so one case always applies.
				switch(unit){
				case "B":
					n=Float.parseFloat(num);
					break;
				case "KB":
					n=Float.parseFloat(num)*1024f;
					break;
				case "MB":
					n=Float.parseFloat(num)*1024f*1024f;
					break;
				case "GB":
					n=Float.parseFloat(num)*1024f*1024f*1024f;
					break;
				}
			}catch(NumberFormatException e){
				// A number the pattern accepts but Float cannot parse, such as "1.2.3", yields 0.
				n=0;
			}
			return n;
		}	
		return 0f;
	}

}
