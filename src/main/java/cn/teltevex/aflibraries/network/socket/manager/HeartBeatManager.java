/*
 * Keeps a socket connection alive by sending a protobuf heartbeat through SocketManager on an
 * AlarmManager schedule, with one manager per uuid. doStart registers imReceiver for a broadcast
 * action built from the package name and uuid, then arms the alarm, and each alarm broadcast makes
 * the receiver send a packet. After each send, a message posted 5 s later checks isReceiveHeart,
 * which setReceiveHeart must set to true when the server answers; if it is still false,
 * SocketManager.socketException is called for this uuid. doStop unregisters the receiver and
 * cancels the alarm.
 */
package cn.teltevex.aflibraries.network.socket.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import cn.teltevex.aflibraries.network.socket.callback.PacketListener;
import cn.teltevex.aflibraries.network.socket.config.Constant;
import cn.teltevex.aflibraries.network.socket.protobuf.IMOther;
import cn.teltevex.aflibraries.utils.AppInfoUtil;
import cn.teltevex.aflibraries.utils.Logger;

/**
 * 管理IM心跳
 *
 */
public class HeartBeatManager {
	private Logger logger = Logger.getLogger();

	protected  Context ctx = null;
	private String TAG = HeartBeatManager.class.getSimpleName();
	/**
	 * Defaults to 240000 ms (4 minutes); the constructor replaces it with intervalTime.
	 */
	public  long HEARTBEAT_INTERVAL = 1000 * 60 * 4;//4分钟
	private final int HEART_BEAT = 1;

	private PendingIntent pendingIntent;
	private  String ACTION_SENDING_HEARTBEAT = "HeartBeatManager";

	private String uuid = null;

	public HeartBeatManager(Context ctx, String uuid, long intervalTime){
		if(ctx != null){
			this.ctx = ctx;
			this.uuid = uuid;
			this.HEARTBEAT_INTERVAL = intervalTime;
		}else{
			throw new RuntimeException("context is null");
		}
	}

	public HeartBeatManager(Context ctx, String uuid){
		this(ctx, uuid, 1000 * 60 * 4);
	}

	/**
	 * 开始心跳服务
	 */
	public void doStart(){
		logger.d("心跳服务开始");
		// The action must be set here, before scheduleHeartbeat first builds and caches
		// pendingIntent from it; including the uuid keeps the alarms of managers for different
		// uuids apart.
		ACTION_SENDING_HEARTBEAT = TAG + "."+ AppInfoUtil.getInstance().getPackageName()+"."+uuid;
		Logger.getLogger().d("--->Action："+ACTION_SENDING_HEARTBEAT);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_SENDING_HEARTBEAT);
		ctx.registerReceiver(imReceiver, filter);
		scheduleHeartbeat(HEARTBEAT_INTERVAL);
	}

	/**
	 * 关闭心跳服务
	 */
	public void doStop(){

		// Failures, such as unregistering a receiver that was never registered, are only logged.
		try {
			ctx.unregisterReceiver(imReceiver);
			cancelHeartbeatTimer();
		} catch (Exception e) {
			logger.e("心跳服务关闭错误:"+e.toString());
		}
		logger.d("心跳服务关闭完成");
	}

	private BroadcastReceiver imReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// On M and later the alarm from scheduleHeartbeat fires once, so each broadcast arms
			// the next one; earlier versions rely on the repeating alarm.
			if (int_version >= Build.VERSION_CODES.M) {
				AlarmManager alarmmanager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
				alarmmanager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + HEARTBEAT_INTERVAL, pendingIntent);
			}
			if (intent.getAction().equals(ACTION_SENDING_HEARTBEAT)) {
				sendHeartBeatPacket();
			}
		}
	};

	/**
	 * 重新调度启动心跳包的定时器
	 * @param intervalMillis 定时时间间隔
	 *
	 * 每次启动定时任务之前，需要先取消已有的定时任务。
	 *
	 */
	private int int_version = Build.VERSION.SDK_INT;
	public void scheduleHeartbeat(long intervalMillis){

		// Integer division: the default 240000 ms logs 4, and 90000 ms logs 1.
		logger.d("每"+(intervalMillis/(1000 * 60))+"分种发送一次心跳");

		// Built once and reused, so later calls keep the action that was set at the first call.
		if (pendingIntent == null) {
			Intent i = new Intent(ACTION_SENDING_HEARTBEAT);
			pendingIntent = PendingIntent.getBroadcast(ctx, 0, i, 0);

			if(pendingIntent == null){
				logger.d("心跳服务初始化失败");
				return;
			}
		}

		// Cancelling first leaves at most one alarm armed for this pendingIntent.
		cancelHeartbeatTimer();
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		if (int_version >= Build.VERSION_CODES.M){
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, pendingIntent);
		}else{
			alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
		}
	}

	
	/**
	 * 取消心跳定时器
	 */
	private void cancelHeartbeatTimer(){

		if(pendingIntent == null){
			return ;
		}

		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pendingIntent);
		
	}
	
	
	/**
	 * 发送心跳包
	 */
	public void sendHeartBeatPacket(){
		//设置保证标记，每次发送心跳时先默认服务器不会有响应，当服务器有响应回执时，对此标记赋值true;若在规定时间内无回执，
		//则判定连接异常
		logger.d("发送一次心跳："+uuid);
		// A partial wake lock keeps the CPU awake while the packet is handed to SocketManager, and
		// it is released right after.
		PowerManager.WakeLock wakelock = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "teamtalk_heartBeat_wakelock");
		wakelock.acquire();
		IMOther.IMHeartBeat heartBeat = IMOther.IMHeartBeat.newBuilder().build();
		SocketManager.getInstance().sendRequest(heartBeat,
				Constant.SID_OTHER_VALUE, Constant.CID_OTHER_HEARTBEAT_VALUE, uuid, new PacketListener() {
			@Override
			public void onSuccess(Object response) {

			}

			@Override
			public void onFailed() {
				SocketManager.getInstance().socketException("发送心跳失败", uuid);

			}

			@Override
			public void onTimeout() {
				SocketManager.getInstance().socketException("发送心跳超时", uuid);

			}
		});
		wakelock.release();
		// The thread only posts the delayed check; the message itself runs on the Looper of the
		// thread that created timerHandler.
		timerThread = new Thread(){
			@Override
			public void run() {

				logger.d("调试使用：发送心跳时的保证标记："+ isReceiveHeart);
				//发送消息，移动端等待5s后不能收到protobuf回执，移动端就主动断开连接
				//采用handler的消息机制，将断开连接放到主线程
				timerHandler.sendEmptyMessageDelayed(1, 1000*5);
			}
		};
		timerThread.start();

	}

	public Thread timerThread = null;

	public Handler timerHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				logger.d(TAG+"—5秒钟后，是否收到过服务器心跳回执："+ isReceiveHeart);
				//发送完心跳，若5s后，未收到服务器回执，判定此次连接已经被服务器自动断开
				if (!isReceiveHeart) {
					SocketManager.getInstance().socketException("服务器返回心跳回执超时，移动端主动断开连接", uuid);
				}
				// Reset so that the check after the next heartbeat starts from no reply seen.
				isReceiveHeart = false;
				timerHandler.removeCallbacks(timerThread);
			}
		}
	};

	//服务器回执心跳时，更新此标记
	private boolean isReceiveHeart = false;
	/**
	 * Setting true before the 5 s check runs marks the current heartbeat as answered.
	 */
	public void setReceiveHeart(boolean isReceiveHeart){
		this.isReceiveHeart = isReceiveHeart;
	}

}
