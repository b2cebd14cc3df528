/*
 * Opens a file in a viewer picked by the builder's numeric view type. Types 1 and 2 go to the
 * video player, 3 starts a PDF activity, 4 opens the office viewer, 5 does nothing, and any other
 * value is only logged. Cases 1 to 4 also check the builder's class, so a matching number on the
 * wrong builder class logs an error and opens nothing. The Context given at construction is used
 * for every launch.
 */
package cn.teltevex.afframework.viewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.teltevex.afframework.AFManager;
import cn.teltevex.afframework.viewer.builder.Builder;
import cn.teltevex.afframework.viewer.builder.OfficeBuilder;
import cn.teltevex.afframework.viewer.builder.PdfBuilder;
import cn.teltevex.afframework.viewer.builder.VideoBuilder;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.pdfviewer.PDFViewActivity;
import cn.teltevex.player.service.entity.Config;
import cn.teltevex.player.ui.WdVideoActivity;

import org.apache.poi.OfficeViewerActivity;

/**
 * 文档播放类
 */
public class Viewer extends AFManager{

    private Context context;

    /**
     * Passed to startActivityForResult when the context is an Activity, so that Activity can
     * recognise the PDF viewer's result in onActivityResult.
     */
    public static final int REQUEST_CODE_PDFVIEW = 300;

    public Viewer(Context context){
        this.context = context;
    }

    public void view(Builder builder) {
        if(builder == null){
            Logger.getLogger().e("初始化数据为空，请检查数据");
            return;
        }
        switch (builder.getViewType()) {
            case 1:
            case 2:
                if(builder instanceof VideoBuilder) {
                    Config config = WdVideoActivity.configPlayer(context);
                    VideoBuilder videoBuilder = (VideoBuilder) builder;
                    if (videoBuilder.getFileName() == null) {
                        config.setTitle("video");
                    }else{
                        config.setTitle(videoBuilder.getFileName());
                    }
                    // A null progress starts at 0; otherwise Integer.valueOf parses it, e.g. "120"
                    // gives 120, and a non-numeric string throws NumberFormatException out of
                    // view.
                    if (videoBuilder.getProgress() == null) {
                        config.setProgress(0);
                    }else{
                        config.setProgress(Integer.valueOf(videoBuilder.getProgress()));
                    }
                    // A null path leaves the prepared config unused and only logs, so nothing
                    // plays.
                    if (videoBuilder.getViewFile() == null) {
                        Logger.getLogger().e("传入视频地址为空，请检查文件地址");
                    } else {
                        config.playForResult(videoBuilder.getViewFile());
                    }
                }else{
                    Logger.getLogger().e("传入参数错误，未实现VideoBuilder");
                }
                break;
            case 3:
                if(builder instanceof PdfBuilder) {
                    PdfBuilder pdfBuilder = (PdfBuilder) builder;
                    Intent intent = new Intent();
                    intent.putExtra("filePath", builder.getViewFile());
                    intent.putExtra("pathType", pdfBuilder.getPathType());
                    // Converted the same way as the video progress: null opens at 0, anything else
                    // must hold a decimal integer string.
                    intent.putExtra("progress", pdfBuilder.getProgress() == null ? 0 : Integer.valueOf(pdfBuilder.getProgress()));
                    intent.putExtra("fileName", builder.getFileName());
                    // A custom activity class gets the same extras as PDFViewActivity, so it must
                    // read filePath, pathType, progress and fileName under these keys.
                    if(pdfBuilder.getClazz() == null) {
                        Logger.getLogger().d("--->没有指定PDFActivity类，使用默认Activity打开");
                        intent.setClass(context, PDFViewActivity.class);
                    }else{
                        Logger.getLogger().d("--->指定了PDFActivity类，className："+pdfBuilder.getClazz().getSimpleName());
                        intent.setClass(context, pdfBuilder.getClazz());
                    }
                    // Only an Activity can start another activity for a result. Any other context,
                    // such as the application context, needs FLAG_ACTIVITY_NEW_TASK to start an
                    // activity, and no result comes back.
                    Activity activity = context instanceof Activity ? (Activity) context : null;
                    if (activity != null) {
                        activity.startActivityForResult(intent, REQUEST_CODE_PDFVIEW);
                    }else{
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }else{
                    Logger.getLogger().e("传入参数错误，未实现PdfBuilder");
                }
                break;
            case 4:
                if(builder instanceof OfficeBuilder) {
                    OfficeBuilder officeBuilder = (OfficeBuilder) builder;
                    // The office type goes through unchanged; OfficeBuilder defaults it to 0.
                    OfficeViewerActivity.openFile(context, officeBuilder.getViewFile(), officeBuilder.getFileName(), officeBuilder.getOfficeType());
                }else{
                    Logger.getLogger().e("传入参数错误，未实现OfficeBuilder");
                }
                break;
            case 5:
                // 暂时不支持
                break;
            default:
                Logger.getLogger().e("未知数据类型，请检查数据，viewType:"+builder.getViewType());
                break;
        }
    }

}
