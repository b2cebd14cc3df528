/*
 * Shows an image passed by path in the Intent and lets the user draw on it. There are two modes: a
 * preview mode that only allows dragging, and an edit mode with a tool bar and a colour disk.
 * onCreate reads the extras and loads the image into the sketch view. In edit mode it then builds
 * the tool bar, then the colour disk, then selects the pen; each step uses views or the colour set
 * by the one before, so the order matters. The title save button, the tool bar and the colour disk
 * all share one click listener, which dispatches on view id; saving writes the picture on an I/O
 * thread, returns the new path under the key drawPath and closes the screen.
 */
package cn.teltevex.afframework.component;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.notify.AFNotify;
import cn.teltevex.afframework.component.sketchimg.SketchImageView;
import cn.teltevex.afframework.component.widget.CustomTextView;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 涂鸦图片界面
 */
public class SketchImageActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private RelativeLayout rl_Root;// 根容器
    private SketchImageView sketchImageView;// 画纸

    private View toolsView;// 工具条
    private LinearLayout ll_PenRoot;// 画笔图标容器
    private LinearLayout ll_DragRoot;// 拖拽图标容器
    private LinearLayout ll_RubberRoot;// 橡皮擦图标容器
    private LinearLayout ll_ColourDiskRoot;// 调色盘容器

    private TextView tv_Pen;// 画笔图标下方的文字说明
    private TextView tv_Drag;// 拖拽图标下方的文字说明
    private TextView tv_Rubber;// 橡皮擦图标下方的文字说明

    /**
     * These icon views are assigned only in initToolsView, and ctv_Save only in the landscape
     * layout, so they stay null in preview mode (and ctv_Save in portrait); setSketchIcons checks
     * each one for null.
     */
    private CustomTextView ctv_Clear;// 清空
    private CustomTextView ctv_Drag;// 拖拽
    private CustomTextView ctv_Rotate;// 旋转
    private CustomTextView ctv_Pen;// 笔
    private CustomTextView ctv_Rubber;// 橡皮擦
    private CustomTextView ctv_Origin;// 原图
    private CustomTextView ctv_Save;// 保存

    /**
     * Colour read from the tag of the selected colour disk view; changeState reuses it to tint the
     * pen icon and label when the pen is chosen again.
     */
    private int currentColor;// 当前画笔颜色
    /**
     * Captured once in onCreate; it picks the portrait or landscape tool bar layout and decides
     * whether the top toolbar is hidden and restored around drawing.
     */
    private boolean isPortrait;// 是否是竖屏

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏显示，隐藏状态栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A window feature must be requested before any content is added, otherwise the framework
        // throws, so this runs ahead of super.onCreate and setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sketch_image);

        // previewMode defaults to false, so a caller that omits it gets edit mode; fileName is
        // only used as the preview title.
        String path = getIntent().getStringExtra("path");// 图片路径
        String fileName = getIntent().getStringExtra("fileName");// 图片名称
        boolean previewMode = getIntent().getBooleanExtra("previewMode", false);// 是否是预览模式

        // 顶部选项条
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // 根容器
        rl_Root = (RelativeLayout) findViewById(R.id.correct_img_root);

        // 显示图片
        sketchImageView = (SketchImageView) findViewById(R.id.siv_sketch);
        // An OutOfMemoryError while loading the image is reported with a toast and swallowed, so
        // the rest of setup still runs and the screen still opens.
        try {
            sketchImageView.setImagePath(path, previewMode);
        } catch (OutOfMemoryError e) {
            AFNotify.Toast(this, getString(R.string.app_memory_usage_too_large), Toast.LENGTH_SHORT);
            e.printStackTrace();
        }

        // Preview mode never calls initToolsView or initColourDiskView, so the tool fields and the
        // drawing listener stay unset; a missing file name gives an empty title. In edit mode,
        // landscape hides the top toolbar because the landscape tool bar carries its own save and
        // back buttons.
        if (previewMode) {// 预览模式
            // 设置标题
            if (actionBar != null) actionBar.setTitle(TextUtils.isEmpty(fileName) ? "" : fileName);
            // 初始化预览布局
            initPreviewView();
        } else {// 非预览模式
            // 标题
            if (actionBar != null) actionBar.setTitle("");
            // 竖屏才显示上方选项条
            if (!isPortrait) toolbar.setVisibility(View.GONE);
            // 初始化工具条
            initToolsView();
            // 初始化调色盘
            initColourDiskView();
            // 默认为普通画笔，至于首次画的颜色，参照调色盘初始选中的那个颜色
            changeState(R.id.ll_tools_pen_root);
        }
    }

    /**
     * 初始化调色盘
     */
    private void initColourDiskView() {
        // 调色盘容器
        ll_ColourDiskRoot = (LinearLayout) toolsView.findViewById(R.id.ll_sketch_colour_disk_root);
        // 调色盘中的颜色
        View red = toolsView.findViewById(R.id.view_colour_disk_red);
        View orange = toolsView.findViewById(R.id.view_colour_disk_orange);
        View yellow = toolsView.findViewById(R.id.view_colour_disk_yellow);
        View green = toolsView.findViewById(R.id.view_colour_disk_green);
        View lightBlue = toolsView.findViewById(R.id.view_colour_disk_light_blue);
        View darkBlue = toolsView.findViewById(R.id.view_colour_disk_dark_blue);
        // 设置对应的tag
        red.setTag(getResources().getColor(R.color.colour_disk_red));
        orange.setTag(getResources().getColor(R.color.colour_disk_orange));
        yellow.setTag(getResources().getColor(R.color.colour_disk_yellow));
        green.setTag(getResources().getColor(R.color.colour_disk_green));
        lightBlue.setTag(getResources().getColor(R.color.colour_disk_light_blue));
        darkBlue.setTag(getResources().getColor(R.color.colour_disk_dark_blue));
        // 设置点击事件
        red.setOnClickListener(clickListener);
        orange.setOnClickListener(clickListener);
        yellow.setOnClickListener(clickListener);
        green.setOnClickListener(clickListener);
        lightBlue.setOnClickListener(clickListener);
        darkBlue.setOnClickListener(clickListener);
        // 选中红色
        changeColourDiskState(red);
        // 监听视图绘制
        sketchImageView.setViewListener(new SketchImageView.OnViewListener() {
            // isDrawing and subscribe are shared by both callbacks. onStartDraw cancels any
            // pending restore and hides the colour disk, top toolbar and tool bar, and onStopDraw
            // schedules their return.
            boolean isDrawing = false;
            Subscription subscribe;

            @Override
            public void onStartDraw() {
                isDrawing = true;
                // Unsubscribing cancels a restore scheduled by the previous onStopDraw, so the
                // bars do not reappear in the middle of a new stroke.
                if (subscribe != null) {
                    subscribe.unsubscribe();
                    subscribe = null;
                }
                // 如果调色盘是显示的则隐藏
                if (ll_ColourDiskRoot.getVisibility() == View.VISIBLE)
                    ll_ColourDiskRoot.setVisibility(View.GONE);
                // 如果是竖屏并且顶部选项条显示则暂时隐藏
                if (isPortrait && toolbar.getVisibility() == View.VISIBLE)
                    toolbar.setVisibility(View.GONE);
                // 如果工具条显示则隐藏
                if (toolsView.getVisibility() == View.VISIBLE)
                    toolsView.setVisibility(View.GONE);
            }

            @Override
            public void onStopDraw() {
                isDrawing = false;

                // Example: a stroke ends at 0 ms, so the restore is due at 500 ms. If a new stroke
                // starts at 300 ms, onStartDraw cancels it, and the bars stay hidden until 500 ms
                // after that stroke ends. The timer emits on the main thread, so the view changes
                // below run on the UI thread.
                subscribe = Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                        .map(new Func1<Long, Object>() {
                            @Override
                            public Object call(Long aLong) {
                                if (!isDrawing) {// 暂停500毫秒内没有绘制图形才恢复显示
                                    // The colour disk comes back only while the pen tool is
                                    // selected, matching what changeState shows for each tool.
                                    if (ll_PenRoot.isSelected()) {// 画笔被选中则显示
                                        ll_ColourDiskRoot.setVisibility(View.VISIBLE);
                                    } else {// 非画笔则不显示
                                        ll_ColourDiskRoot.setVisibility(View.GONE);
                                    }
                                    // 竖屏状态下恢复顶部选项条
                                    if (isPortrait) toolbar.setVisibility(View.VISIBLE);
                                    // 恢复显示工具条
                                    toolsView.setVisibility(View.VISIBLE);
                                }
                                return null;
                            }
                        }).subscribe();
            }
        });
    }

    /**
     * 初始化预览的视图数据
     */
    private void initPreviewView() {
        // 预览模式是能拖拽图片的
        sketchImageView.changeDrag();
    }

    /**
     * 初始化工具条
     */
    private void initToolsView() {
        // The title save button lives in the activity layout rather than in the tool bar, so it is
        // shown in both orientations; in landscape the tool bar's own save root is also wired.
        TextView tv_Save = (TextView) findViewById(R.id.tv_sketch_title_save);
        tv_Save.setVisibility(View.VISIBLE);
        tv_Save.setOnClickListener(clickListener);

        // 不同情况不同视图
        toolsView = null;
        if (isPortrait) {// 竖屏布局
            // Inflated with no parent, so the layout's root params are not applied; the addView
            // calls at the end supply them instead.
            toolsView = LayoutInflater.from(this).inflate(R.layout.layout_sketchimg_por_tools, null);
        } else {// 横屏布局
            // The save root and the back button exist only in the landscape layout, so they are
            // looked up only here; back simply finishes without a result.
            toolsView = LayoutInflater.from(this).inflate(R.layout.layout_sketchimg_land_tools, null);
            // 保存和返回按钮
            LinearLayout ll_SaveRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_save_root);
            CustomTextView ctv_Back = (CustomTextView) toolsView.findViewById(R.id.correct_img_back);
            // 保存按钮图标
            ctv_Save = (CustomTextView) toolsView.findViewById(R.id.correct_img_save);
            ll_SaveRoot.setOnClickListener(clickListener);
            ctv_Back.setOnClickListener(clickListener);
        }
        // 画笔按钮和说明
        ll_PenRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_pen_root);
        ctv_Pen = (CustomTextView) toolsView.findViewById(R.id.correct_img_pen);
        tv_Pen = (TextView) toolsView.findViewById(R.id.tv_correct_img_pen);
        // 拖拽按钮和说明
        ll_DragRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_drag_root);
        ctv_Drag = (CustomTextView) toolsView.findViewById(R.id.correct_img_drag);
        tv_Drag = (TextView) toolsView.findViewById(R.id.tv_correct_img_drag);
        // 橡皮擦按钮和说明
        ll_RubberRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_rubber_root);
        ctv_Rubber = (CustomTextView) toolsView.findViewById(R.id.correct_img_rubber);
        tv_Rubber = (TextView) toolsView.findViewById(R.id.tv_correct_img_rubber);
        // 查看原图按钮
        LinearLayout ll_OriginRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_origin_root);
        ctv_Origin = (CustomTextView) toolsView.findViewById(R.id.correct_img_origin);
        // 清空按钮
        LinearLayout ll_ClearRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_clear_root);
        ctv_Clear = (CustomTextView) toolsView.findViewById(R.id.correct_img_clear);
        // 旋转按钮
        LinearLayout ll_RotateRoot = (LinearLayout) toolsView.findViewById(R.id.ll_tools_rotate_root);
        ctv_Rotate = (CustomTextView) toolsView.findViewById(R.id.correct_img_rotate);

        // 处理点击事件
        ll_PenRoot.setOnClickListener(clickListener);
        ll_DragRoot.setOnClickListener(clickListener);
        ll_RubberRoot.setOnClickListener(clickListener);
        ll_ClearRoot.setOnClickListener(clickListener);
        ll_RotateRoot.setOnClickListener(clickListener);
        // 处理长按事件
        ll_OriginRoot.setOnTouchListener(touchListener);

        // Portrait pins the bar full-width to the bottom of the root. Landscape adds it
        // full-height and wrap-width with no position rule, which places it at the root's
        // top-left.
        if (isPortrait) {// 竖屏工具条底部对齐
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rl_Root.addView(toolsView, lp);
        } else {// 横屏工具条
            rl_Root.addView(toolsView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the gesture for this view, which keeps MOVE, UP and CANCEL
            // arriving here. CANCEL is treated like UP, so the drawing is shown again even if the
            // gesture is taken away.
            if (v.getId() == R.id.ll_tools_origin_root) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:// 按下事件
                        v.setSelected(true);
                        // Hiding the drawing layer leaves only the underlying image visible while
                        // the button is held.
                        sketchImageView.setDrawViewVisibility(View.GONE);
                        break;
                    case MotionEvent.ACTION_MOVE:// 移动事件
                        break;
                    case MotionEvent.ACTION_UP:// 抬起事件
                    case MotionEvent.ACTION_CANCEL:
                        v.setSelected(false);
                        sketchImageView.setDrawViewVisibility(View.VISIBLE);
                        break;
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 点击事件处理
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Pen, drag and rubber all go through changeState with their root id; the six swatch
            // ids pass the clicked view itself to changeColourDiskState.
            if (id == R.id.correct_img_back) {// 返回键
                finish();
            } else if (id == R.id.ll_tools_pen_root) {// 画笔
                changeState(id);
            } else if (id == R.id.ll_tools_drag_root) {// 拖拽
                changeState(id);
            } else if (id == R.id.ll_tools_rubber_root) {// 橡皮擦
                changeState(id);
            } else if (id == R.id.ll_tools_clear_root) {// 清空
                sketchImageView.clear();
            } else if (id == R.id.ll_tools_rotate_root) {// 旋转
                sketchImageView.rotate(-90);
            } else if (id == R.id.tv_sketch_title_save || id == R.id.ll_tools_save_root) {// 保存
                save();
            } else if (id == R.id.view_colour_disk_red || id == R.id.view_colour_disk_orange || id == R.id.view_colour_disk_yellow
                    || id == R.id.view_colour_disk_green || id == R.id.view_colour_disk_light_blue || id == R.id.view_colour_disk_dark_blue) {
                changeColourDiskState(v);
            }
        }
    };

    /**
     * 更改调色盘视觉效果
     *
     * @param v 被选中的颜色视图
     */
    private void changeColourDiskState(View v) {
        // Every child of the disk is deselected and laid out again before the new one is selected,
        // so only v ends up marked as chosen.
        for (int i = 0; i < ll_ColourDiskRoot.getChildCount(); i++) {// 取消所有颜色的选中状态
            ll_ColourDiskRoot.getChildAt(i).setSelected(false);
            ll_ColourDiskRoot.getChildAt(i).requestLayout();
        }
        v.setSelected(true);
        // Unboxes the Integer tag set in initColourDiskView. The pen tint below needs ctv_Pen and
        // tv_Pen, so initToolsView must already have run.
        currentColor = (int) v.getTag();
        sketchImageView.setPaintColor(currentColor);

        // 画笔的颜色随着颜色盘选中颜色一起变化
        ctv_Pen.setTextColor(currentColor);
        tv_Pen.setTextColor(currentColor);
    }

    /**
     * 切换工具状态
     *
     * @param id tools
     */
    private void changeState(int id) {
        // Exactly one of the three tool roots ends up selected, and onStopDraw reads ll_PenRoot's
        // selected state to decide whether the colour disk returns. An id other than these three
        // changes nothing.
        if (id == R.id.ll_tools_pen_root) {
            sketchImageView.changePen();
            ll_PenRoot.setSelected(true);
            ll_DragRoot.setSelected(false);
            ll_RubberRoot.setSelected(false);
            ll_ColourDiskRoot.setVisibility(View.VISIBLE);
            // 画笔的颜色随着颜色盘选中颜色一起变化
            ctv_Pen.setTextColor(currentColor);
            tv_Pen.setTextColor(currentColor);
        } else if (id == R.id.ll_tools_drag_root) {
            // Drag and rubber hide the colour disk and reset the pen tint to white, because the
            // chosen colour only applies while drawing with the pen.
            sketchImageView.changeDrag();
            ll_PenRoot.setSelected(false);
            ll_DragRoot.setSelected(true);
            ll_RubberRoot.setSelected(false);
            ll_ColourDiskRoot.setVisibility(View.GONE);
            // 画笔的颜色恢复成白色
            ctv_Pen.setTextColor(Color.WHITE);
            tv_Pen.setTextColor(Color.WHITE);
        } else if (id == R.id.ll_tools_rubber_root) {
            sketchImageView.changeEraser();
            ll_PenRoot.setSelected(false);
            ll_DragRoot.setSelected(false);
            ll_RubberRoot.setSelected(true);
            ll_ColourDiskRoot.setVisibility(View.GONE);
            // 画笔的颜色恢复成白色
            ctv_Pen.setTextColor(Color.WHITE);
            tv_Pen.setTextColor(Color.WHITE);
        }
    }

    /**
     * 保存图片
     */
    private void save() {
        // Indeterminate and not cancelable, so the user cannot dismiss it while the file is
        // written; both the success and error callbacks dismiss it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, null, getString(R.string.sketch_saving), true, false);

        // 生成存储路径
        final String drawPath = FileUtil.createMediaFilePath(FileUtil.getPackageDCIMPath(this), "picture");
        final File file = new File(drawPath);
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                // An OutOfMemoryError is caught and passed on to onError, so no success toast
                // or RESULT_OK is reported when the file was not written.
                try {
                    sketchImageView.savePicture(file);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    subscriber.onError(new RuntimeException(e));
                    return;
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    // Runs on the main thread through observeOn: it reports success, returns
                    // drawPath as the result with RESULT_OK and closes the screen.
                    @Override
                    public void onCompleted() {
                        progressDialog.dismiss();
                        Toast.makeText(SketchImageActivity.this, R.string.save_success, 0).show();
                        Intent intent = new Intent();
                        intent.putExtra("drawPath", drawPath);
                        SketchImageActivity.this.setResult(RESULT_OK, intent);
                        SketchImageActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressDialog.dismiss();
                        // The OutOfMemoryError reaches here wrapped in a RuntimeException, so it
                        // is found as the cause. Any other error is only printed, and the screen
                        // stays open.
                        if (e.getCause() instanceof OutOfMemoryError) {
                            AFNotify.Toast(SketchImageActivity.this, SketchImageActivity.this.getString(R.string.app_memory_usage_too_large), Toast.LENGTH_SHORT);
                        }
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(Object o) {
                    }
                });
    }


    /**
     * 设置图标显示
     *
     * @param strings 7个图标数组
     */
    public void setSketchIcons(String[] strings) {
        // Expects at least seven strings, in the order clear, drag, rotate, pen, rubber, origin,
        // save. A null or shorter array changes nothing, and extra entries are ignored.
        if (strings == null || strings.length < 7) return;
        if (ctv_Clear != null) ctv_Clear.setText(strings[0]);
        if (ctv_Drag != null) ctv_Drag.setText(strings[1]);
        if (ctv_Rotate != null) ctv_Rotate.setText(strings[2]);
        if (ctv_Pen != null) ctv_Pen.setText(strings[3]);
        if (ctv_Rubber != null) ctv_Rubber.setText(strings[4]);
        if (ctv_Origin != null) ctv_Origin.setText(strings[5]);
        if (ctv_Save != null) ctv_Save.setText(strings[6]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sketchImageView != null) sketchImageView.recycle();
    }

    /**
     * 顶部返回按钮点击事件
     *
     * @param item item
     * @return bool
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate finishes the screen; with no setResult call the
        // caller sees RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }
}
