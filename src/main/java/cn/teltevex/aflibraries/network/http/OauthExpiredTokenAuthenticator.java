/*
 * An OkHttp authenticator, which OkHttp invokes on an authentication challenge such as 401. Each
 * time, it logs an error and posts a TOKEN_EXPIRED NetworkEvent on the default EventBus. Returning
 * null makes OkHttp give up and deliver the challenge response unchanged.
 */
package cn.teltevex.aflibraries.network.http;

import cn.teltevex.aflibraries.network.entity.NetworkEvent;
import cn.teltevex.aflibraries.utils.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OauthExpiredTokenAuthenticator implements Authenticator {
    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Logger.getLogger().e("——发送Token过期消息");
        EventBus.getDefault().post(new NetworkEvent(NetworkEvent.Event.TOKEN_EXPIRED));
        return null;
    }
}
