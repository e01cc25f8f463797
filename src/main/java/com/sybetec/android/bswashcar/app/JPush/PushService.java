/*
 * Extends the JPush JCommonService without overriding or adding anything.
 */
package com.sybetec.android.bswashcar.app.JPush;

import cn.jpush.android.service.JCommonService;

public class PushService extends JCommonService {
}
