// Small stand-in for the outside JPush SDK (cn.jpush.android, not served by any registry),
// written from the app's callers.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push SDK's background service; this stand-in does no work and allows no binding. */
public class JCommonService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
