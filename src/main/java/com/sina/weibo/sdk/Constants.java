package com.sina.weibo.sdk;

/**
 * Values used for Sina Weibo authorization. Interface fields are compile-time constant strings
 * inlined into callers, so code that uses them must be recompiled after a change.
 */
public interface Constants {
	
    /**
     * 当前 DEMO 应用的回调页，第三方应用可以使用自己的回调页。
     * <p/>
     * 注：关于授权回调页对移动客户端应用来说对用户是不可见的，所以定义为何种形式都将不影响，
     * 但是没有定义将无法使用 SDK 认证登录。
     * 建议使用默认回调页：https://api.weibo.com/oauth2/default.html
     */
	 public static final String REDIRECT_URL = "http://redirect.example";

    /**
     * Scope 是 OpenAPI 定义的一组权限，AuthInfo 在认证时需要传递给新浪微博授权页。
     * additional permissions: write/read friendships, write/read direct message, upload short-url and text
     */
    public static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog,"
                    + "invitation_write,"
                    + "upload_url_text";

	// 新浪微博分配给您的 App Key。
	public static final String APP_KEY = "YOUR_APP_KEY";
}
