/*
 * Lets the web page start and stop a monitoring run of up to three sensor services and read back
 * what they stored. A start call stops any running services, records the device address and action
 * ID in static fields, and clears that action's stored camera, line and obstacle data. It then
 * starts the services named in its parameters; an end call only stops them. The read actions pass
 * parameters straight to SensorHelper and hand its string result to the page through the callback,
 * with "true" or "false" for actions that return no data.
 */
package cn.teltevex.abi.plugins;

import android.content.Intent;
import android.util.Log;

import cn.teltevex.abi.ABIApplication;
import cn.teltevex.abi.bean.GreenDaoHelper;
import cn.teltevex.abi.home.HomeActivity;
import cn.teltevex.abi.service.SensorCameraService;
import cn.teltevex.abi.service.SensorHelper;
import cn.teltevex.abi.service.SensorLineService;
import cn.teltevex.abi.service.SensorObstacleService;
import cn.teltevex.hybrid.AFPlugin;
import cn.teltevex.hybrid.CallbackManager;

public class SensorPlugin extends AFPlugin {
    private String TAG = SensorPlugin.class.getSimpleName();
    /**
     * Public and static so other code can read the address and action of the current run;
     * setCarMonitorStart overwrites both on each start.
     */
    public static String deviceIP = "";
    public static String actionID = "";

    @Override
    public String execute(String action, String parameters,
                          final CallbackManager pluginFacade) {
        Log.i(TAG, "execute action: " + action + "  parameters:" + parameters);
        String result = "true";
        try {
            switch (action) {
                case "setCarMonitorStart":
                    // Stopping first means a new start does not keep services that its new tag
                    // list leaves out; false keeps the page from being told to disconnect.
                    stopSensorService(false);
                    try {
                        // parameters is a comma list of address, action ID, then service tags. For
                        // example, "host,42,xjcgq,sxt" sets deviceIP "host" and actionID "42" and
                        // starts the line and camera services. Fewer than two parts throw on
                        // params[1] and are answered with an error.
                        String[] params = parameters.split(",");
                        int length = params.length;
                        deviceIP = params[0];
                        actionID = params[1];
                        // Old records for this action are removed before any service starts, so
                        // reads for the action show only data from the new run; if a delete
                        // throws, no service is started.
                        SensorHelper.getInstance().deleteCameraData(actionID);
                        GreenDaoHelper.getInstance().deleteLineWalkingData(actionID);
                        GreenDaoHelper.getInstance().deleteObstacleData(actionID);
                        for (int i = 2; i < length; i++) {
                            // Tags outside the three cases are skipped; a repeated tag calls
                            // startService again.
                            String tag = params[i];
                            switch (tag) {
                                case "xjcgq":
                                    ABIApplication.getInstance().startService(new Intent(ABIApplication.getInstance(), SensorLineService.class));
                                    break;
                                case "bzcgq":
                                    ABIApplication.getInstance().startService(new Intent(ABIApplication.getInstance(), SensorObstacleService.class));
                                    break;
                                case "sxt":
                                    ABIApplication.getInstance().startService(new Intent(ABIApplication.getInstance(), SensorCameraService.class));
                                    break;
                            }
                        }
                        // On this path the callback gets success() here and the method returns
                        // at once, so the caller is notified only once.
                        pluginFacade.success();
                        return result;
                    } catch (Exception e) {
                        // Only the error callback fires here, because the method returns before
                        // the success call at the end.
                        pluginFacade.error(e.getMessage());
                        return "false";
                    }
                case "setCarMonitorEnd":
                    stopSensorService(false);
                    break;
                // For the read actions parameters reaches SensorHelper unchanged; the second
                // argument, 1 or 0, is all that separates the latest record from the whole set.
                case "getMonitorCamera":
                    //获取最新一张照片
                    result = SensorHelper.getInstance().getLastPhoto(parameters);
                    break;
                case "getMonitorCameraAll":
                    //获取该行动所有图片
                    result = SensorHelper.getInstance().getAllPhoto(parameters);
                    break;
                case "getMonitorPatrolSensor":
                    //获取最新巡检传感器数据
                    result = SensorHelper.getInstance().getLimitLineWalkingData(parameters, 1);
                    break;
                case "getMonitorPatrolSensorAll":
                    //获取该行动全部巡检传感器数据
                    result = SensorHelper.getInstance().getLimitLineWalkingData(parameters, 0);
                    break;
                case "getMonitorObstacleAvoidanceSensor":
                    //获取最新避障传感器数据
                    result = SensorHelper.getInstance().getNewObstacleData(parameters, 1);
                    break;
                case "getMonitorObstacleAvoidanceSensorAll":
                    //获取该行动全部避障传感器数据
                    result = SensorHelper.getInstance().getNewObstacleData(parameters, 0);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "execute failed: " + action, e);
            if (pluginFacade != null) {
                pluginFacade.error(e.getMessage());
            }
            return "false";
        }
        Log.i(TAG, "execute result: " + result);
        if (pluginFacade != null) {
            pluginFacade.success(result);
        }
        return result;
    }

    /**
     * Stops all three services whatever was started. With willLoseConnect true it also calls the
     * page's disconnect function on the HomeActivity instance, which this plugin's own calls never
     * request.
     */
    public static void stopSensorService(boolean willLoseConnect) {
        ABIApplication.getInstance().stopService(new Intent(ABIApplication.getInstance(), SensorCameraService.class));
        ABIApplication.getInstance().stopService(new Intent(ABIApplication.getInstance(), SensorLineService.class));
        ABIApplication.getInstance().stopService(new Intent(ABIApplication.getInstance(), SensorObstacleService.class));

        if (willLoseConnect) {
            HomeActivity homeActivity = HomeActivity.getInstance();
            homeActivity.callJSFunc("disconnect", "");
        }
    }
}
