/*
 * Builds every backend endpoint URL once, as static strings joined onto one base address. The base
 * comes from the JVM system property "bswashcar.api" when it is set, and otherwise from the
 * built-in default. Each endpoint is joined when the class is first initialized. Reassigning
 * BASE_API afterwards therefore does not change any endpoint already built. The fields are public
 * and not final, so any caller can replace a single URL at run time.
 */
package com.sybetec.android.bswashcar.utils;

public class UrlConfig {
    /**
     * Must stay declared above the endpoint fields. Static fields initialize in declaration order,
     * so an endpoint declared above it would read null and begin with "null/api/...".
     */
    public static String BASE_API = System.getProperty("bswashcar.api", "http://api.backend.example:9724");
    
    /**
     * BaseShowValueImpl puts this prefix in front of image paths that DataBindHelper did not judge
     * to be full URLs.
     */
    public static String BASE_IMAGE_URL = ""; //图片路径
    /**
     * The v1_oauth paths cover the account flow: login, SMS code, number check, register, password
     * reset and real-name check.
     */
    public static String LOGIN = UrlConfig.BASE_API + "/api/v1_oauth/login"; //登陆
    public static String YZM = UrlConfig.BASE_API + "/api/v1_oauth/getSmsCode"; //获取验证码
    public static String REGISTER1 = UrlConfig.BASE_API + "/api/v1_oauth/usable"; //判断号码是否注册过
    public static String REGISTER2 = UrlConfig.BASE_API + "/api/v1_oauth/register"; //手机号注册
    public static String FORGET_PASSWORD = UrlConfig.BASE_API + "/api/v1_oauth/reset_password"; //忘记密码
    public static String REAL_AUTH = UrlConfig.BASE_API + "/api/v1_oauth/real_name"; //实名认证
    /**
     * v1_index serves the member page, the banner/home data and the wash page data.
     */
    public static String MEMBER_DATA = UrlConfig.BASE_API + "/api/v1_index/vip_page"; //会员数据
    public static String NEWS_LIST = UrlConfig.BASE_API + "/api/v1_notices"; //消息列表
    public static String NEWS_DETAIL = UrlConfig.BASE_API + "/api/v1_notices/detail"; //消息详情
    public static String GET_BANNER = UrlConfig.BASE_API + "/api/v1_index"; //获取banner
    /**
     * The v1_user paths split the profile lookups by role: ordinary user, mechanic and service
     * staff.
     */
    public static String GET_USER_MESSAGE = UrlConfig.BASE_API + "/api/v1_user/user"; //获取用户信息
    public static String GET_TECH_MESSAGE = UrlConfig.BASE_API + "/api/v1_user/mechanic"; //获取技师信息
    public static String GET_SERVICE_MESSAGE = UrlConfig.BASE_API + "/api/v1_user/service"; //获取服务人员信息
    /**
     * Coupon endpoints live under v1_coupon, except the service-staff ones, which sit under
     * v1_user.
     */
    public static String COUPONS = UrlConfig.BASE_API + "/api/v1_coupon/coupons"; //某技师/服务范围内优惠券/红包
    public static String SERVICE_COUPON = UrlConfig.BASE_API + "/api/v1_user/services_coupons"; //服务人员的优惠券
    public static String SERVICE_SEND_COUPON = UrlConfig.BASE_API + "/api/v1_user/services_send_coupon"; //服务人员派发优惠券
    public static String WASH_MESSAGE = UrlConfig.BASE_API + "/api/v1_index/wash"; //首页数据
    public static String CAN_USE_COUPON= UrlConfig.BASE_API + "/api/v1_coupon"; //可使用优惠券
    /**
     * The v1_order paths run the order lifecycle: price, save, pay, accept, start, finish, cancel,
     * appraise and upload.
     */
    public static String USER_RECOMM_MONEY = UrlConfig.BASE_API + "/api/v1_order/user_recomm_money"; //用户可推荐多少钱
    public static String WASH_CAR_TOTAL_MONEY = UrlConfig.BASE_API + "/api/v1_order/total_money"; //获取洗车金额
    public static String SAVE_ORDER = UrlConfig.BASE_API + "/api/v1_order/save"; //保存洗车服务
    public static String PAY_ORDER = UrlConfig.BASE_API + "/api/v1_order/pay"; //支付
    public static String MECHANIC_ORDERS= UrlConfig.BASE_API + "/api/v1_order/mechanic_orders"; //技师洗车订单
    public static String ACCEPT_ORDER = UrlConfig.BASE_API + "/api/v1_order/accept_order"; //技师接单
    public static String GET_MY_ORDER_LIST = UrlConfig.BASE_API + "/api/v1_user/mechanic_order"; //获取技师订单列表
    public static String GET_SERVICE_ORDER_LIST = UrlConfig.BASE_API + "/api/v1_user/service_order"; //获取服务员订单列表
    public static String GET_MONEY = UrlConfig.BASE_API + "/api/v1_user/user_extend"; //可提现金额
    public static String GET_USER_ORDER = UrlConfig.BASE_API + "/api/v1_user/user_order"; //普通用户订单
    public static String WASH_DETAIL = UrlConfig.BASE_API + "/api/v1_order/server_mechanic_order_detail"; //洗车详情
    public static String USER_WASH_DETAIL = UrlConfig.BASE_API + "/api/v1_order/order_detail"; //普通用户订单详情
    public static String CANCEL_ORDER = UrlConfig.BASE_API + "/api/v1_order/cancel"; //取消订单
    public static String USER_ORDER_FINISH = UrlConfig.BASE_API + "/api/v1_order/over"; //普通用户确认完成订单
    /**
     * Membership payment uses v1_vip, which is separate from order payment under v1_order.
     */
    public static String MEMBER_PAY = UrlConfig.BASE_API + "/api/v1_vip/pay"; //用户支付会员
    public static String RECOMM_USER_ORDERS = UrlConfig.BASE_API + "/api/v1_user/recomm_user_orders"; //获取代洗车订单
    public static String RECOMM_USERS = UrlConfig.BASE_API + "/api/v1_user/recomm_users"; //技师推荐客户
    public static String TECH_BIND_CARD = UrlConfig.BASE_API + "/api/v1_user/mechanic_card"; //技师绑定银行卡
    public static String SERVICE_BIND_CARD = UrlConfig.BASE_API + "/api/v1_user/services_card"; //服务人员绑定银行卡
    public static String UP_FILE = UrlConfig.BASE_API + "/api/v1_order/upload"; //上传文件
    public static String START_WASH = UrlConfig.BASE_API + "/api/v1_order/start_wash"; //开始洗车
    public static String END_WASH = UrlConfig.BASE_API + "/api/v1_order/over_order"; //结束洗车
    public static String TECH_SERVICE_MY_MONEY = UrlConfig.BASE_API + "/api/v1_user/mechanic_server_money"; //技师或者是服务人员的代金券和钱总共数
    public static String TECH_SERVICE_MONEY_DETAIL = UrlConfig.BASE_API + "/api/v1_user/mechanic_server_money_detail"; //技师推广的用户详情
    /**
     * Withdrawal sits under v1_user, alongside the balance and bank-card endpoints used before it.
     */
    public static String PUSH_MONEY = UrlConfig.BASE_API + "/api/v1_user/withdraw"; //用户提现
    public static String SERVICE_ORDER = UrlConfig.BASE_API + "/api/v1_order/service_orders"; //服务人员接单
    public static String APPRAISE_ORDER = UrlConfig.BASE_API + "/api/v1_order/appraise"; //普通用户评价
    /**
     * App version data comes from v1_user/app_version, while the update check uses its own
     * v1_version path.
     */
    public static String GET_APK = UrlConfig.BASE_API + "/api/v1_user/app_version"; //下载APK
    public static String LOGOUT = UrlConfig.BASE_API + "/api/v1_oauth/login_out"; //退出登录
    public static String CHECK_UPDATE = UrlConfig.BASE_API + "/api/v1_version"; //检查更新
    public static String MODIFY_CAR_NUM = UrlConfig.BASE_API + "/api/v1_user/edit_carnum"; //修改车牌号
}
