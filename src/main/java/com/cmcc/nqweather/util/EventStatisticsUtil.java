/*
 * Counts user actions in memory and writes the totals to the event file. A static block registers
 * every countable event key at 0 in eventMap. onEvent adds one to a key only if that key is
 * registered. saveData turns each key and count into a YMEvent, wraps the list with the app
 * version name and the current day, serializes it with Gson and hands the JSON to
 * EventDataHelper.sava. Counts stay in static memory and saving does not reset them, so each save
 * writes running totals since the class was loaded.
 */
package com.cmcc.nqweather.util;

import android.content.Context;

import com.cmcc.nqweather.model.YMEvent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 流量统计工具类
 * 
 */

public class EventStatisticsUtil {

    static final String tag = EventStatisticsUtil.class.getSimpleName();

    /** 存放click事件 */
    static ArrayList<YMEvent> events = new ArrayList<YMEvent>();

    /**
     * Maps each event key to its click count. The key set is fixed by the static block below
     * because onEvent never adds keys, and values stay non-null because each is written as 0 or as
     * a previous count plus one.
     */
    static HashMap<String, Integer> eventMap = new HashMap<String, Integer>();

    static {
        // 主界面
        eventMap.put("city_management_pv", 0);// 城市管理界面，转城市卡片
        eventMap.put("city_list_pv", 0);// 城市管理界面，查看城市列表
        eventMap.put("PM2_5_pv", 0);// 页面2-3: pm2.5按钮点击次数
        eventMap.put("alarm_pv", 0);// 预警按钮点击量
        eventMap.put("almanac_pv", 0);// 页面2-7：日单的日历按钮点击量

        eventMap.put("new_almanac_pv", 0);// 页面2-9：黄历详情页面
        eventMap.put("more_pv", 0);// 点击more info跳转
        eventMap.put("propose_pv", 0);// 【天气服务，我要提议】按钮点击量
        // Keys are matched by exact string, including the spelling changectiy_pv, so callers must
        // pass the key as it is written here.
        eventMap.put("changectiy_pv", 0);// 页面1-5： 前台页面切城次数
        // 是“欢迎”-》切城市-》切城市按钮和有效点击次数都+1
        eventMap.put("search_pv", 0);// 搜索按钮点击量
        // 城市列表编辑页
        eventMap.put("add_city_pv", 0);// （浮动）添加城市（按钮）
        eventMap.put("delete_city_pv", 0);// （浮动）删除城市（按钮）
        eventMap.put("edit_city_pv", 0);// （浮动）编辑城市（按钮）
        // 选中定位城市的提示弹层
        eventMap.put("GPS_ensure_pv", 0);// [确定]点击次数
        eventMap.put("GPS_30_minutes_pv", 0);// [30分钟自动定位]点击次数
        eventMap.put("GPS_1_hour_pv", 0);// [1小时定位一次]点击次数
        eventMap.put("GPS_2_hour_pv", 0);// [2小时定位一次]点击次数
        eventMap.put("GPS_cancel_pv", 0);// [取消]点击次数
        // 右滑界面
        eventMap.put("update_pv", 0);// 【天气服务，检查更新】按钮点击量
        eventMap.put("about_pv", 0);// 【天气服务，关于】按钮点击量
        eventMap.put("table_business_pv", 0);// 商务型表盘次数
        eventMap.put("table_fashion_pv", 0);// 时尚型表盘次数
        eventMap.put("table_simple_pv", 0);// 极简型表盘次数
        // Each refresh-rate option is a separate counter, and the saved file lists all five with
        // their own counts, whether zero or not.
        eventMap.put("refresh_rate_pv", 0);// 刷新频率-手动刷新
        eventMap.put("hour1_rate_pv", 0);// 刷新频率-1小时刷新
        eventMap.put("hour2_rate_pv", 0);// 刷新频率-2小时刷新
        eventMap.put("hour6_rate_pv", 0);// 刷新频率-6小时刷新
        eventMap.put("hour12_rate_pv", 0);// 刷新频率-12小时刷新
        eventMap.put("initiative_pv", 0);// 问题反馈-发起
        eventMap.put("share_pv", 0);// 问题反馈-分享
        eventMap.put("table_note2_pv", 0);// 便携标注
        eventMap.put("watermarkpage_pv", 0);// 水印设置
        eventMap.put("watermark_ensure_pv", 0);// 水印确定
        eventMap.put("printscreen_share_pv", 0);// 微信分享(表盘截屏页)
        eventMap.put("watermark_share_pv", 0);// 微信分享(水印照页)
        eventMap.put("share_1_pv", 0);// 微信分享(二维码页)
        eventMap.put("Course_page_pv", 0);// 教程界面
        // 通知工具栏
        eventMap.put("notification_ON_pv", 0);// 打开
        // On and off clicks are kept in two counters and neither reduces the other, so they record
        // click totals rather than a current setting.
        eventMap.put("notification_OFF_pv", 0);// 关闭
        // 定时刷新时间
        eventMap.put("weatherwarn_ON_pv", 0);// 打开
        eventMap.put("weatherwarn_Off_pv", 0);// 关闭
        // 城市卡片
        eventMap.put("city_card_on_pv", 0);// 打开
        eventMap.put("city_card_off_pv", 0);// 关闭
        // 桌面indeed定位
        eventMap.put("table_s4_pv", 0);// 桌面中的【本地】
        // 生活界面
        eventMap.put("activity_pv", 0);// 【天气服务，生活】按钮点击量
        // web界面，app点击量否
        eventMap.put("app_area_pv", 0);// 应用广场【天气服务，生活】右部分
        eventMap.put("card_share_pv", 0);// 城市卡片分享点击量
        eventMap.put("card_safe_pv", 0);// 城市卡片打开点击量

        eventMap.put("prompt_today_pv", 0);// 点击提示语-今日用车默认提示语
        eventMap.put("promp_tomorrow_pv", 0);// 点击提示语-明日用车默认提示语
        eventMap.put("promp_7_pv", 0);// 点击提示语-7带有温度值提示语
        eventMap.put("promp_8_pv", 0);// 点击提示语-8带有温度值提示语
        eventMap.put("promp_9_pv", 0);// 点击提示语-9带有温度值提示语
        eventMap.put("promp_no1_pv", 0);// 点击提示语-非9带有温度值提示语
        eventMap.put("promp_19_pv", 0);// 点击提示语-19带有温度值提示语
        eventMap.put("promp_20_pv", 0);// 点击提示语-20带有温度值提示语
        eventMap.put("promp_21_pv", 0);// 点击提示语-21带有温度值提示语
        eventMap.put("promp_no2_pv", 0);// 点击提示语-非21带有温度值提示语
        eventMap.put("recommend_sms_pv", 0);// 推荐短信点击量
        // 登陆注册编辑页
        eventMap.put("denglupage_pv", 0);// 登录界面（个人页）
        eventMap.put("zhucepage_pv", 0);// 注册界面（个人页）
        eventMap.put("gerenzx_pv", 0);// 个人中心（右滑）
        eventMap.put("zhaohuimima_pv", 0);// 找回密码（个人页）
        eventMap.put("qianming_pv", 0);// 用户签名（个人页）
        eventMap.put("emailbangding_pv", 0);// 是否绑定邮箱（个人页）
        eventMap.put("mobilemanager_pv", 0);// 是否手机管家用户（个人页）
        eventMap.put("nichenxgpage_pv", 0);// 用户昵称修改（个人中心页）
        eventMap.put("xiugaipassword_pv", 0);// 修改密码（个人中心页）
        eventMap.put("qingdenglu_pv", 0);// 亲，请登录（个人中心页）
        eventMap.put("dlzhuce_pv", 0);// 注册（个人页-登陆界面）
        eventMap.put("dldenglu_pv", 0);// 登录（个人页-登陆界面）
        eventMap.put("dlforgetpw_pv", 0);// 忘记密码（个人页-登陆界面）
        eventMap.put("zcyanzhengma_pv", 0);// 验证码（个人页-注册界面）
        eventMap.put("zcwanc_pv", 0);// 完成（个人页-注册界面）
        eventMap.put("zxnichen_pv", 0);// 昵称（个人中心页）
        eventMap.put("zxgender_pv", 0);// 性别（个人中心页）
        eventMap.put("zxbirthday_pv", 0);// 生日（个人中心页）
        eventMap.put("zxlocation_pv", 0);// 所在地（个人中心页）
        eventMap.put("zxmobile_pv", 0);// 手机（个人中心页）
        eventMap.put("zxemail_pv", 0);// 邮箱（个人中心页）
        eventMap.put("zxqianming_pv", 0);// 签名（个人中心页）
        eventMap.put("zxxiugaipw_pv", 0);// 修改密码（个人中心页）
        eventMap.put("zxexit_pv", 0);// 退出（个人中心页）
        eventMap.put("zhnext1_pv", 0);// 注册-第二步（个人中心页）
        eventMap.put("zhnext2_pv", 0);// 注册-第三步（个人中心页）
        eventMap.put("zctiaoguo_pv", 0);// 跳过（个人中心页）
        // 亲情关怀
        eventMap.put("weather_care_page", 0);// 进入【亲情关怀】界面次数
        // Keys need no _pv suffix: weather_care_page above and the share_ keys below are counted
        // the same way.
        eventMap.put("weather_care_add_contact_pv", 0);// 【添加联系人】按钮点击次数
        eventMap.put("weather_care_dial_pv", 0);// 【拨打】按钮点击次数
        eventMap.put("weather_care_sms_pv", 0);// 【发送通知】按钮点击次数
        eventMap.put("weather_care_intro_pv", 0);// 【了解详情】按钮点击次数
        eventMap.put("weather_robot_pv", 0);// 天气机器人按钮点击次数
        eventMap.put("share_sms", 0);// 分享短信
        eventMap.put("share_wechat", 0);// 分享微信
        eventMap.put("share_friend_circle", 0);// 分享朋友圈
        eventMap.put("share_qq", 0);// 分享QQ
        eventMap.put("share_weibo", 0);// 分享微博
        eventMap.put("share_more", 0);// 更多分享
        eventMap.put("play_weather_voice", 0);// 播放天气提示音
        eventMap.put("24day_weather_toggle", 0);// 切换24小时天气
        eventMap.put("24day_weather_touch", 0);// 点击24小时天气卡片
        eventMap.put("weather_15day_touch", 0);// 15天天气按钮
        eventMap.put("windy_toggle_pv", 0);// 官方web界面的app点击量
        eventMap.put("recharge_pv", 0);// 立即充值界面入口点击量
        eventMap.put("yilong_pv", 0);// 一龙伊藤广告界面点击量
        eventMap.put("tianyuanshh_pv", 0);// 天源生活广告界面入口点击量
        eventMap.put("delete_care_pv", 0);// 删除
        // 皮肤首页
        eventMap.put("offline_skin_pv", 0);// 默认皮肤的点击量
        eventMap.put("online_skin_pv", 0);// 在线皮肤的点击量
        eventMap.put("message_pv", 0);// 消息按钮的点击次数
        eventMap.put("message_sys_pv", 0);// 系统消息的点击次数
        eventMap.put("message_pri_pv", 0);// 私信的点击次数
        eventMap.put("post_sugget_pv", 0);// 发布建议的点击次数
        eventMap.put("clean_cache_pv", 0);// 清空缓存的用户次数、
        eventMap.put("course_widget", 0);//桌面小部件
        eventMap.put("course_camera", 0);//相机查看出行指数
        eventMap.put("course_citycard", 0);//桌面城市卡片
        // This is the same key as the line above, so this put only sets course_citycard to 0
        // again. The map keeps a single entry for it and the saved file lists it once.
        eventMap.put("course_citycard", 0);//剪贴栏城市卡片  
        // 首页主指数体系
        eventMap.put("index_sware_pv", 0);// 用车点击
        // The _0 and _4 variants are separate keys: onEvent("index_sware_pv") adds to
        // index_sware_pv only and leaves index_sware_pv_0 and index_sware_pv_4 unchanged.
        eventMap.put("index_sware_pv_0", 0);// 0点击
        eventMap.put("index_sware_pv_4", 0);// 4点击
        eventMap.put("index_zwx_pv", 0);// 紫外线点击
        eventMap.put("index_zwx_pv_0", 0);// 0点击
        eventMap.put("index_zwx_pv_4", 0);// 4点击
        eventMap.put("index_sport_pv", 0);// 运动点击
        eventMap.put("index_sport_pv_0", 0);// 0点击
        eventMap.put("index_sport_pv_4", 0);// 4点击
        eventMap.put("index_lk_pv", 0);// 旅游点击
        eventMap.put("index_lk_pv_0", 0);// 0点击
        eventMap.put("index_lk_pv_4", 0);// 4点击
        eventMap.put("index_xc_pv", 0);// 晾晒点击
        eventMap.put("index_xc_pv_0", 0);// 0点击
        eventMap.put("index_xc_pv_4", 0);// 4点击

        eventMap.put("index_sware_today_pv", 0);// 用车点击（天天都弹）
        eventMap.put("index_zwx_today_pv", 0);// 紫外线点击（天天都弹）
        // This key is registered as index_sport_tody_pv, unlike index_zwx_today_pv above. An
        // onEvent call with any other spelling finds no key and is dropped.
        eventMap.put("index_sport_tody_pv", 0);// 运动点击（天天都弹）
        eventMap.put("index_lk_today_pv", 0);// 旅游点击（天天都弹）
        eventMap.put("index_xc_tody_pv", 0);// 晾晒点击（天天都弹）
        eventMap.put("weather_care_delete_contact_pv", 0);// 通知联系人/取关
        // 摄影
        eventMap.put("navigation_camera_pv", 0);//摄影头部入口
        eventMap.put("navigation_take_camera_pv", 0);//摄影拍照入口
        eventMap.put("navigation_pick_image_pv", 0);//摄影选择照片入口
        eventMap.put("option_wathermark_pv", 0);//选择水印按钮
        eventMap.put("option_label_pv", 0);//选择标签按钮
        eventMap.put("option_add_label_pv", 0);//添加标签按钮
        eventMap.put("option_tiezhi_pv", 0);//选择贴纸按钮
        // 水印选择
        eventMap.put("option_wathermark_item1_pv", 0);//选择水印item1
        eventMap.put("option_wathermark_item2_pv", 0);//选择水印item2
        eventMap.put("option_wathermark_item3_pv", 0);//选择水印item3
        eventMap.put("option_wathermark_item4_pv", 0);//选择水印item4
        eventMap.put("option_wathermark_item5_pv", 0);//选择水印item5
        eventMap.put("option_wathermark_item6_pv", 0);//选择水印item6
        eventMap.put("option_wathermark_item7_pv", 0);//选择水印item7
        eventMap.put("option_wathermark_item8_pv", 0);//选择水印item8
        
        // 标签选择
        eventMap.put("option_label_item1_pv", 0);//选择标签item1
        eventMap.put("option_label_item2_pv", 0);//选择标签item2
        eventMap.put("option_label_item3_pv", 0);//选择标签item3
        eventMap.put("option_label_item4_pv", 0);//选择标签item4
        eventMap.put("option_label_item5_pv", 0);//选择标签item5
        eventMap.put("option_label_item6_pv", 0);//选择标签item6
        // option_label_item1_pv was already put at the head of this group, so this line leaves one
        // entry at 0 and the label group saves six keys.
        eventMap.put("option_label_item1_pv", 0);//选择标签item1
        // 紧急气象预警
        eventMap.put("cmweather_log", 0);// 点击进入cmweather首页
        // 通知栏开关
        eventMap.put("robot_toggle_on", 0);//开启小瑜机器人的次数
        eventMap.put("robot_toggle_off", 0);//关闭小瑜机器人的次数
        // Each robot question counts in its own key, and the saved data holds no total across
        // robot_checked1 and robot_checked2.
        eventMap.put("robot_checked1", 0);//机器人问题1
        eventMap.put("robot_checked2", 0);//机器人问题2
        // 美图界面
        eventMap.put("meitu_entrance_pv", 0);//美图入口
        eventMap.put("meitu_hot_pv", 0);//美图中，热门作品的次数
        eventMap.put("meitu_new_pv", 0);//美图中，最新作品的次数
        eventMap.put("meitu_mywork_pv", 0);//美图中 我的作品次数
        eventMap.put("meitu_upload_entrance_pv", 0);//美图上传入口
        eventMap.put("meitu_upload_pv", 0);//美图上传的次数
        eventMap.put("meitu_hot_detail_pv", 0);//美图进入热门图片详情
        eventMap.put("meitu_mywork_detail_pv", 0);//美图进入我的作品详情
        eventMap.put("meitu_report_pv", 0);//美图举报
        eventMap.put("meitu_praise_pv", 0);//美图点赞
        eventMap.put("meitu_comment_pv", 0);//美图评论
        eventMap.put("meitu_reply_pv", 0);//美图回复
        eventMap.put("meitu_send_comment_pv", 0);//美图评论 点击发送用户
        //电量采集
        eventMap.put("and_contacts", 0);
        // Saved like every other key, as an id with its count as a string, even when the count
        // stays 0.
        eventMap.put("weather_detail", 0);
        eventMap.put("userinfo_edit", 0); //个人中心页面点击编辑按钮
        eventMap.put("userinfo_edit_done", 0); //个人中心页面点击编辑完成的Action
        eventMap.put("updatewather_fq_cancle", 0); //点击天气定时刷新的确认按钮
        eventMap.put("weather_today_notify_cancle", 0); //天气界面当天降水提示取消
        eventMap.put("weather_yesday_notify_cancle", 0); //天气界面昨天温湿度提示取消
        eventMap.put("switch_on_background_voice", 0); //设置界面背景语音的按钮
        // This is the last registration; the map ends up with one entry per distinct key put
        // above.
        eventMap.put("switch_off_background_voice", 0); //设置界面关闭背景语音

    }

    /**
     * Counts one occurrence of EventType. Unregistered names, including null, fail containsKey and
     * change nothing. Example: three calls with "alarm_pv" take its value from 0 to 3.
     */
    public static void onEvent(String EventType) {

        if (eventMap.containsKey(EventType)) {
            // Any exception during the increment is swallowed, so a call never fails for the
            // caller.
            try {
                Integer count = eventMap.get(EventType);
                count = count + 1;
                eventMap.put(EventType, count);
                // Logged at error level on every increment, so each running count shows in the log
                // as it rises.
                LogUtil.e(tag,"记数事件：" + count + "-" + EventType);
            } catch (Exception e) {
            }
        }

    }

    /**
     * 保存事件
     * @param mContext
     * @return true:保存成功 false:保存失败
     */
    public static boolean saveData(Context mContext) {
        LogUtil.i(tag, "保存统计的点击事件数据");
        if (eventMap != null && eventMap.size() > 0) {
            LogUtil.i(tag, "事件总数：" + eventMap.size());
            // events is a static list shared across calls. Clearing it first keeps each save to
            // one entry per key instead of appending to the previous save's list.
            events.clear();
            // HashMap iteration order is unspecified, so the saved event list does not follow the
            // registration order above.
            for (Map.Entry<String, Integer> entry : eventMap.entrySet()) {
                String key = entry.getKey();
                Integer val = entry.getValue();
                YMEvent ymEvent = new YMEvent();
                ymEvent.id = key;
                // Counts are stored as strings, so a count of 3 is written as click "3".
                ymEvent.click = String.valueOf(val);
                events.add(ymEvent);
            }
            // Object values let the version string, the day string and the event list share one
            // map, which Gson writes as one JSON object with keys version, daytime and event.
            HashMap<String, Object> mMap = new HashMap<String, Object>();
            mMap.put("version", AppUtil.getVersionName(mContext));
            // The yyyyMMdd pattern gives an eight-digit day: year, month and day run together with
            // no separators.
            mMap.put("daytime", DateUtil.getcurrentTime("yyyyMMdd"));
            mMap.put("event", events);
            Gson gson = new Gson();
            String evnetJson = gson.toJson(mMap);
            // The helper is created on first use with this context; later contexts do not change
            // where the file goes.
            EventDataHelper dataHelper = EventDataHelper.getInstance(mContext);
            // sava writes on the calling thread and overwrites the previous file. saveData
            // therefore blocks just as sava does, and the file holds only the latest totals.
            boolean reault = dataHelper.sava(evnetJson);
            return reault;
        } else {
            // Returned when no event keys are registered, without touching the file.
            return false;
        }
    }

}
