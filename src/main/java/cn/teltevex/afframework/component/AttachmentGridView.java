/*
 * A RelativeLayout that shows file attachments in a RecyclerView grid, starting with an add tile,
 * and uploads added files one at a time. addAttachment puts each file into both the adapter and
 * the uploadList queue, and starts doUpload only when the queue was empty. On API 16 and later,
 * doUpload first asks for read-storage permission. upload() then sends the head of the queue
 * through UploadManager or a set UploadProxy. Each callback records the result on the adapter by
 * attachment id, removes its own file from the queue and calls doUpload again, so the chain runs
 * until the queue is empty. Tile clicks go through attachmentCallback: the add tile reaches the
 * listener, failed files are queued again, and successful files are opened.
 */
package cn.teltevex.afframework.component;

import android.Manifest;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.teltevex.afframework.AFCallback;
import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.attachmentgv.Attachment;
import cn.teltevex.afframework.component.attachmentgv.AttachmentRvAdapter;
import cn.teltevex.afframework.component.attachmentgv.FullyGridLayoutManager;
import cn.teltevex.afframework.component.notify.AFNotify;
import cn.teltevex.afframework.network.UploadManager;
import cn.teltevex.afframework.network.UploadResultEntity;
import cn.teltevex.afframework.permission.PermissionDialogUtil;
import cn.teltevex.afframework.permission.RxPermissions;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;
import cn.teltevex.aflibraries.utils.storage.SPStoreUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 使用说明：
 * 1.设置onCustomListener，监听onAddClick和onDelete事件
 *   1.1.onAddClick方法中请加上压缩图片的代码
 *   1.2.onDelete方法中请加上删除文件的代码
 * 2.设置上传服务地址：setUploadServicePath()，未设置时从SP中读取
 * 3.设置下载地址：setDownloadAddress(),如果不设置下载地址则表示服务返回的就是全路径
 * 4.setItemWidth/Height/DelWidth/Height、setSpanCount每个属性建议设置一次就行了,单位px
 * 5.选择图片完成后调用AttachmentGridView的addAttachment方法
 * 6.上传会自动进行
 * 7.可以通过getAllAttachments()获取到Attachment列表，从而知到attachmentAddr、fileSize、fileName
 * 8.setIsShowName()用来设置是否显示名称
 */
public class AttachmentGridView extends RelativeLayout {

    /**
     * Tag for the android.util.Log calls; the Logger calls put the same text into their messages
     * instead.
     */
    private final String TAG = "wdedu";
    private RecyclerView rv_attachment;
    /**
     * The list handed to the adapter in initView. Before any file is added, its only entry is the
     * placeholder for the add tile.
     */
    private List<Attachment> attachmentList = new ArrayList<>();//Attachment列表
    /**
     * FIFO upload queue. The file at index 0 is the one being sent, and it stays there until its
     * callback removes it. So a size of 1 straight after an add means nothing else was in flight.
     */
    private List<Attachment> uploadList = new LinkedList<>();//上传列表
    private AttachmentRvAdapter mAttachmentRvAdapter;//Adapter
    /**
     * Receives add-tile clicks and deletions. When it is null, both events are only logged, and
     * deletion still removes the file from the queue.
     */
    private OnCustomListener onCustomListener;//自定义监听器
    /**
     * When set, it takes over click handling for every tile except the add tile, so the default
     * retry and open behaviour no longer runs.
     */
    private OnAgvItemClickListener onAgvItemClickListener = null;//Item点击事件
    /**
     * Read each time an upload starts: when it is non-null the transfer goes through it instead of
     * UploadManager.getInstance(), with identical callbacks. Changing it mid-queue affects the
     * next file onward.
     */
    private UploadProxy uploadProxy;//上传代理
    /**
     * Joined in front of a server address when a successful tile is opened and the address does
     * not start with "http". With the empty default, the address is used unchanged.
     */
    private String mDownloadAddress = "";//服务器返回的文件地址需要拼接的地址
    /**
     * Kept here as well as in the adapter, because onItemClick only treats position 0 as the add
     * tile while this is true.
     */
    private boolean isShowAddIcon = true;//是否显示添加文件的按钮，默认显示
    /**
     * Holds the add placeholder after initView, then is overwritten by each addAttachment call
     * with the newest file.
     */
    private Attachment attachment;//Attachment对象
    /**
     * When this is null or empty at upload time, upload() fills it from the shared-preferences key
     * "UPLOAD_FILE" in "Environment" and keeps that value for later files.
     */
    private String uploadServicePath;//上传服务地址
    /**
     * Switches three things: upload() appends an extension suffix to the URL, responses are read
     * from the top-level entity instead of the first MsgObj, and opened addresses never get the
     * download prefix.
     */
    private boolean isToC;

    /**
     * 通过此监听器来在更新UI和数据
     */
    public interface OnCustomListener {

        /**
         * 该方法中请加上压缩图片的代码，建议开启线程池来处理
         */
        void onAddClick();

        /**
         * 1.该方法中请加上删除文件的代码
         * <p/>
         * 2.可以通过回传的对象中，获取到文件地址attachment.getAttachmentAddr()，
         * 再通过attachment.getFilePath()和attachment.getFileName()获取本地或sd卡路径，从而删除本地或sd卡的对应文件
         */
        void onDelete(Attachment attachment);
    }

    /**
     * item点击事件回调
     */
    public interface OnAgvItemClickListener {

        /**
         * position is the adapter position, and attachment is what the adapter returns for it,
         * which may be null.
         */
        void onItemClick(int position, Attachment attachment);
    }

    public void setOnCustomListener(OnCustomListener onCustomListener) {
        this.onCustomListener = onCustomListener;
    }

    public void setOnAgvItemClickListener(OnAgvItemClickListener onAgvItemClickListener) {
        this.onAgvItemClickListener = onAgvItemClickListener;
    }

    /**
     * Both values take effect from the next upload that starts. The path is turned into a
     * java.net.URL as given, or with an extension suffix when isToC is true.
     */
    public void setUploadServicePath(@NonNull String uploadServicePath, boolean isToC) {
        this.isToC = isToC;
        this.uploadServicePath = uploadServicePath;
    }
    /**
     * 如果服务返回的地址是全路径，则可以不设置
     *
     * @param mDownloadAddress
     */
    public void setDownloadAddress(String mDownloadAddress) {
        // Also forwarded to the adapter, so the adapter and the default open action in onItemClick
        // see the same prefix.
        this.mDownloadAddress = mDownloadAddress;
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setDownloadAddress(mDownloadAddress);
        }
    }

    /**
     * 设置后由代理执行上传，否则使用UploadManager
     *
     * @param uploadProxy
     */
    public void setUploadProxy(UploadProxy uploadProxy) {
        // Passing null switches later uploads back to UploadManager.
        this.uploadProxy = uploadProxy;
    }

    /**
     * @param spanCount 列数
     */
    public void setSpanCount(int spanCount) {
        if (rv_attachment == null) {
            throw new NullPointerException("rv_attachment is null");
        } else {
            // The cast relies on initView having installed a FullyGridLayoutManager. Replacing the
            // layout manager through getRecyclerView() with another type makes this throw
            // ClassCastException.
            FullyGridLayoutManager gridLayoutManager = (FullyGridLayoutManager) rv_attachment.getLayoutManager();
            gridLayoutManager.setSpanCount(spanCount);
        }
    }

    /**
     * 单位px
     *
     * @param itemWidth
     */
    public void setItemWidth(int itemWidth) {
        // Passed on unchanged, in pixels. initView passes 0 here when the XML attribute is absent.
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setItemWidth(itemWidth);
        }
    }

    public void setItemHeight(int itemHeight) {
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setItemHeight(itemHeight);
        }
    }

    public void setDelIconWidth(int delWidth) {
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setDelWidth(delWidth);
        }
    }

    public void setDelIconHeight(int delHeight) {
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setDelHeight(delHeight);
        }
    }

    public void setDelIconMarginLeft(int delMarginLeft) {
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setDelMarginLeft(delMarginLeft);
        }
    }

    /**
     * 单位px
     *
     * @param titleSize
     */
    public void setTitleSize(float titleSize) {
        // Passed through as a float. The XML path in initView reads this size as a whole pixel
        // value, so a fractional XML size is rounded before it gets here.
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setTitleSize(titleSize);
        }
    }

    /**
     * Every constructor ends in initView, so the RecyclerView, the adapter and the add placeholder
     * already exist when any setter or addAttachment runs.
     */
    public AttachmentGridView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public AttachmentGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public AttachmentGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * 初始化View
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflates with this view as the parent, which is why findViewById on this view finds the
        // RecyclerView in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.gridview_attachment, this);

        rv_attachment = (RecyclerView) findViewById(R.id.cgv_attachment);
        // Starts with 8 columns, the same default that agv_spanCount falls back to below.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(getContext(), 8);
        rv_attachment.setLayoutManager(gridLayoutManager);

        /**
         * 关闭change动画
         */
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        // Change animations are off, so a changed tile redraws in place instead of cross-fading.
        // The upload flow changes existing tiles repeatedly through progress and flag updates.
        defaultItemAnimator.setSupportsChangeAnimations(false);
        rv_attachment.setItemAnimator(defaultItemAnimator);

        /**
         * 此处设置一个图片显示添加的图片
         */
        attachment = new Attachment("add", 2, 100, String.valueOf(System.currentTimeMillis()));
        attachmentList.add(attachment);

        // attachmentCallback is a field initializer, and Java runs those before the constructor
        // body, so it is already non-null when passed here.
        mAttachmentRvAdapter = new AttachmentRvAdapter(getContext(), attachmentList, attachmentCallback);
        rv_attachment.setAdapter(mAttachmentRvAdapter);

        if (attrs != null) {
            // Styled with defStyleAttr and no default style resource. The array is recycled once
            // every value has been copied out.
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AttachmentGridView, defStyleAttr, 0);
            int itemWidth = typedArray.getDimensionPixelSize(R.styleable.AttachmentGridView_agv_itemWidth, 0);
            int itemHeight = typedArray.getDimensionPixelSize(R.styleable.AttachmentGridView_agv_itemHeight, 0);
            int delWidth = typedArray.getDimensionPixelSize(R.styleable.AttachmentGridView_agv_delWidth, 0);
            int delHeight = typedArray.getDimensionPixelSize(R.styleable.AttachmentGridView_agv_delHeight, 0);
            int delMarginLeft = typedArray.getDimensionPixelSize(R.styleable.AttachmentGridView_agv_delMarginLeft, 0);
            // Read as an integer pixel size, then widened to a float by setTitleSize.
            int titleSize = typedArray.getDimensionPixelSize(R.styleable.AttachmentGridView_agv_titleSize, 0);
            // When the attribute is missing, the grid keeps 8 columns.
            int spanCount = typedArray.getInteger(R.styleable.AttachmentGridView_agv_spanCount, 8);
            mAttachmentRvAdapter.setItemWidth(itemWidth);
            mAttachmentRvAdapter.setItemHeight(itemHeight);
            mAttachmentRvAdapter.setDelWidth(delWidth);
            mAttachmentRvAdapter.setDelHeight(delHeight);
            mAttachmentRvAdapter.setDelMarginLeft(delMarginLeft);
            mAttachmentRvAdapter.setTitleSize(titleSize);
            gridLayoutManager.setSpanCount(spanCount);
            typedArray.recycle();
        }
    }

    /**
     * 添加文件并加入上传列表
     *
     * @param filePath 文件路径
     */
    public void addAttachment(String filePath) {
        // A null or empty path is only logged; nothing is shown or queued.
        if (!TextUtils.isEmpty(filePath)) {
            // The id is the current time in milliseconds as a string. The upload callbacks and
            // onDelete find this tile by that id.
            attachment = new Attachment(filePath, 0, 0, String.valueOf(System.currentTimeMillis()));
            // Takes the text after the last slash: "/sdcard/pics/b.jpg" gives "b.jpg". A path with
            // no slash gives lastIndexOf -1, so the start is 0 and the whole path is the name.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            attachment.setFileName(fileName);
            // The tile is added before the upload starts, so it appears at once even if the queue
            // is busy.
            mAttachmentRvAdapter.add(attachment);
            uploadList.add(attachment);
            // Example: with the queue empty, adding a.jpg gives size 1 and starts doUpload. Adding
            // b.jpg while a.jpg is in flight gives size 2, so b.jpg waits until a.jpg's callback
            // removes a.jpg and calls doUpload.
            if (uploadList.size() == 1) {//列表中只有当前文件时才启动上传，否则已有任务在进行
                doUpload();
            } else {
                Log.e(TAG, "有正在上传的任务");
            }
        } else {
            Log.e(TAG, "filePath为空");
        }
    }

    /**
     * 添加AttachmentList,只在初始化时使用,只后面只需使用addAttachment()方法即可
     *
     * @param attachmentList
     */
    public void addAttachmentList(List<Attachment> attachmentList) {
        // These entries are shown but not put into uploadList, so they are not uploaded. One with
        // upload flag 0 is queued only when its tile is clicked under the default click handling.
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.add(attachmentList);
        } else {
            Logger.getLogger().e("wdedu——mAttachmentGvAdapter为空");
        }
    }

    /**
     * @param isShowAddIcon 设置是否显示新增图片按钮
     */
    public void setIsShowAddIcon(boolean isShowAddIcon) {
        // Hiding the add tile also makes position 0 a normal tile for onItemClick.
        this.isShowAddIcon = isShowAddIcon;
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setIsShowAddIcon(isShowAddIcon);
        } else {
            Logger.getLogger().e("wdedu——mAttachmentGvAdapter为空");
        }
    }

    /**
     * @param isShowName 设置是否显示名称
     */
    public void setIsShowName(boolean isShowName) {
        if (mAttachmentRvAdapter != null) {
            mAttachmentRvAdapter.setShowName(isShowName);
        } else {
            Logger.getLogger().e("wdedu——mAttachmentGvAdapter为空");
        }
    }

    /**
     * 获取所有的Attachment
     *
     * @return 如果adapter为空，则返回null
     */
    @Nullable
    public List<Attachment> getAllAttachments() {
        // Returns whatever list the adapter's getAttachmentList gives, without filtering.
        if (mAttachmentRvAdapter != null) {
            return mAttachmentRvAdapter.getAttachmentList();
        } else {
            return null;
        }
    }

    /**
     * 获取上传成功且有文件地址的Attachment
     * 认为上传中或上传失败的均为无效文件，不参与保存和保存以后的查看
     *
     * @return
     */
    public List<Attachment> getSuccessAttachments() {
        List<Attachment> attachmentList = getAllAttachments();
        List<Attachment> uploadSuccessAttachmentList = new ArrayList<>();
        if (attachmentList != null) {
            for (Attachment attachment : attachmentList) {
                // Keeps only entries whose flag is 2 and whose address is non-empty. A finished
                // upload whose response had no MsgObj keeps the address it had before, so with an
                // empty one it is left out.
                if (attachment.getUploadFlag() == 2
                        && !TextUtils.isEmpty(attachment.getAttachmentAddr())) {
                    uploadSuccessAttachmentList.add(attachment);
                }
            }
        } else {
            Logger.getLogger().e("wdedu--->attachmentList为空");
        }
        // Never null: when the adapter list is missing, the result is an empty list.
        return uploadSuccessAttachmentList;
    }

    /**
     * 获取待上传列表
     */
    public List<Attachment> getUploadList() {
        // Returns the live queue, not a copy, so a caller's changes alter what the running chain
        // uploads next.
        return uploadList;
    }

    /**
     * Replacing the queue while an upload is running means the running callback removes its own
     * file from the new list, if the file is there.
     */
    public void setUploadList(List<Attachment> uploadList) {
        this.uploadList = uploadList;
    }

    /**
     * @param isVisibility 是否显示del图标，true为显示，false为不显示
     */
    public void setDelIconVisibility(boolean isVisibility) {
        if (mAttachmentRvAdapter != null) {
            // Also gates adding files: onItemClick only calls onAddClick while the adapter reports
            // delete icons as shown.
            mAttachmentRvAdapter.setShowDelIcon(isVisibility);
        } else {
            Log.e(TAG, "mAttachmentGvAdapter为空");
        }
    }

    /**
     * 单张或多张上传的方法，图片可以不停的点击添加
     */
    private void doUpload() {
        // READ_EXTERNAL_STORAGE is only requested on API 16 (JELLY_BEAN) and later; older versions
        // go straight to upload().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RxPermissions.getInstance(getContext())
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean granted) {
                            // observeOn delivers the answer on the main thread. On denial the
                            // dialog is shown and the queue is left as it is; a later retry click
                            // calls doUpload again.
                            if (granted) {
                                upload();
                            } else {
                                PermissionDialogUtil.showPermissionDialog(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }
                    });

        } else {
            upload();
        }
    }

    /**
     * Sends only the queue head. The chain continues because every callback removes its own file
     * and calls doUpload, and it ends in the "no files" branch once the queue is empty.
     */
    private void upload() {
        // Example: if the path was never set and the preference holds a value, this call uses
        // uploadFile for the current head. Every later doUpload then finds the path set and takes
        // the else branch.
        if ((uploadServicePath == null || uploadServicePath.isEmpty())) {//如果未设置服务地址，则去SP中读服务地址
            uploadServicePath = SPStoreUtil.getString("Environment", "UPLOAD_FILE");
            uploadFile();
        } else {
            if (uploadList != null && uploadList.size() > 0) {
                // The head is read but not removed here. It stays at index 0 during the transfer,
                // so the retry check in onItemClick can see its in-progress flag.
                final Attachment doUploadAttach = uploadList.get(0);
                String url = uploadServicePath;
                if(isToC) {
                    // ToC URL: the service path plus "*." plus the extension FileUtil gives for
                    // the file path. If that is "jpg", the URL ends in "*.jpg".
                    url = uploadServicePath + "*."+ FileUtil.getFileExtension(doUploadAttach.getFilePath());
                }
                // If the URL is malformed, only the stack trace is printed and serviceUrl stays
                // null when it is handed to the uploader.
                URL serviceUrl = null;
                try {
                    serviceUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (uploadProxy == null) {
                    UploadManager.getInstance().uploadFile(serviceUrl, doUploadAttach.getFilePath(), new AFCallback<UploadResultEntity>() {
                        //进度变量
                        int preProcess = 0;

                        @Override
                        public void onStart(String uuid) {
                            // Records the upload uuid on the tile, then sets flag 1 (in progress).
                            // That is the value onItemClick checks at the queue head before
                            // restarting.
                            mAttachmentRvAdapter.setAttachmentUUid(doUploadAttach.getId(), uuid);
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 1);
                            Log.d(TAG, "开始上传文件，文件地址：" + doUploadAttach.getFilePath());
                        }

                        @Override
                        public void onProcess(int process) {

                            // Only strictly rising values are shown, and 100 is capped to 99.
                            // Reports of 30, 30, 60, 100 show 30, 60 and 99, and only onSuccess
                            // shows 100.
                            if (process > preProcess) {
                                preProcess = process;
                                Log.d(TAG, "上传进度：" + preProcess);

                                /**一般到不了这步的*/
                                if (preProcess >= 100) {
                                    preProcess = 99;
                                }

                                // Posted to the main thread, and the action reads the field
                                // preProcess when it runs, not the emitted value. The other
                                // adapter calls in this callback run on whatever thread the
                                // uploader calls back on.
                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), preProcess);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(UploadResultEntity resultEntity) {

                            // A null entity or a false success flag is handled like a failure in
                            // the else branch.
                            if (resultEntity != null && resultEntity.getSuccessFlg()) {

                                //进度为100代表上传完成
                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), 100);
                                    }
                                });
                                if(isToC) {
                                    // ToC responses carry the address, size, name and extension at
                                    // the top level, and the thumbnail is passed as "".
                                    mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), resultEntity.getImgAddr(),
                                            resultEntity.getFileSize(), resultEntity.getFileName(), resultEntity.getFileExtName(), "");
                                } else {
                                    // Non-ToC responses use only the first MsgObj. A missing or
                                    // empty list is only logged, so setAttachmentParam is not
                                    // called for this file, although the success toast still
                                    // shows.
                                    if (resultEntity.getMsgObj() != null && resultEntity.getMsgObj().size() > 0) {
                                        UploadResultEntity.MsgObj msgObj = resultEntity.getMsgObj().get(0);
                                        mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), msgObj.getFileId(),
                                                msgObj.getFileSize(), msgObj.getFileName(), msgObj.getFileExtName(), msgObj.getFileThumbnail());
                                    } else {
                                        Logger.getLogger().e("wdedu——msgObjList为空");
                                    }
                                }
                                showToast(getContext().getString(R.string.upload_success));
                                // The uploaded file is removed before doUpload is called again. Without
                                // this, the same file would be uploaded forever.
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                doUpload();
                            } else {//标记失败，继续上传下一个
                                // Flag 0 marks the file as failed, which makes its tile retryable
                                // by a click. The queue still moves on to the next file.
                                mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                                showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                doUpload();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            // A transport failure is handled like a rejected response: flag 0,
                            // failure toast, remove and continue. msg is not shown.
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                            showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                            if (uploadList != null && uploadList.size() > 0) {
                                uploadList.remove(doUploadAttach);
                            }
                            doUpload();
                        }
                    });
                } else {
                    // The proxy branch repeats the UploadManager callbacks step for step; only the
                    // object doing the transfer differs.
                    uploadProxy.upload(serviceUrl, doUploadAttach.getFilePath(), new AFCallback<UploadResultEntity>() {
                        //进度变量
                        int preProcess = 0;

                        @Override
                        public void onStart(String uuid) {
                            // The proxy's uuid is stored the same way, so the adapter tracks proxy
                            // uploads by uuid as well.
                            mAttachmentRvAdapter.setAttachmentUUid(doUploadAttach.getId(), uuid);
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 1);
                            Log.d(TAG, "开始上传文件，文件地址：" + doUploadAttach.getFilePath());
                        }

                        @Override
                        public void onProcess(int process) {

                            // The same rising-only, capped-at-99 progress rule as the
                            // UploadManager callback above.
                            if (process > preProcess) {
                                preProcess = process;
                                Log.d(TAG, "上传进度：" + preProcess);

                                /**一般到不了这步的*/
                                if (preProcess >= 100) {
                                    preProcess = 99;
                                }

                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), preProcess);
                                    }
                                });
                            }
                        }

                        @Override
                        public void onSuccess(UploadResultEntity resultEntity) {

                            // The success and failure handling mirrors the UploadManager branch,
                            // including the ToC or MsgObj choice of response fields.
                            if (resultEntity != null && resultEntity.getSuccessFlg()) {

                                //进度为100代表上传完成
                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), 100);
                                    }
                                });
                                if(isToC) {
                                    mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), resultEntity.getImgAddr(),
                                            resultEntity.getFileSize(), resultEntity.getFileName(), resultEntity.getFileExtName(), "");
                                } else {
                                    if (resultEntity.getMsgObj() != null && resultEntity.getMsgObj().size() > 0) {
                                        UploadResultEntity.MsgObj msgObj = resultEntity.getMsgObj().get(0);
                                        mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), msgObj.getFileId(),
                                                msgObj.getFileSize(), msgObj.getFileName(), msgObj.getFileExtName(), msgObj.getFileThumbnail());
                                    } else {
                                        Logger.getLogger().e("wdedu——msgObjList为空");
                                    }
                                }
                                showToast(getContext().getString(R.string.upload_success));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                // Continues the chain with the next head. If a remove found
                                // nothing, for example because onDelete already dropped the file,
                                // the next head is whatever the queue holds now.
                                doUpload();
                            } else {//标记失败，继续上传下一个
                                mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                                showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                doUpload();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                            showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                            if (uploadList != null && uploadList.size() > 0) {
                                uploadList.remove(doUploadAttach);
                            }
                            doUpload();
                        }
                    });
                }
            } else {
                // Reached once the queue is empty, ending the chain until addAttachment or a retry
                // click starts it again.
                Log.e(TAG, "没有要上传的文件了");
            }
        }
    }

    /**
     * Used only for the upload right after the path is loaded from preferences. Unlike upload(),
     * the URL is the plain path even when isToC is true, and onStart does not store the uuid.
     * Response handling is the same.
     */
    private void uploadFile() {
        // An empty preference value gives an error log and a toast and leaves the queue unchanged.
        // A later retry click runs doUpload, which reads the preference again.
        if (!TextUtils.isEmpty(uploadServicePath)) {
            if (uploadList != null && uploadList.size() > 0) {
                final Attachment doUploadAttach = uploadList.get(0);
                URL serviceUrl = null;
                try {
                    // No extension suffix is added here, whatever isToC is.
                    serviceUrl = new URL(uploadServicePath);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                if (uploadProxy == null) {
                    UploadManager.getInstance().uploadFile(serviceUrl, doUploadAttach.getFilePath(), new AFCallback<UploadResultEntity>() {

                        //进度变量
                        int preProcess = 0;

                        @Override
                        public void onStart(String s) {
                            // Only the in-progress flag is set; the uuid argument is ignored.
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 1);
                            Log.d(TAG, "开始上传文件，文件地址：" + doUploadAttach.getFilePath());
                        }

                        @SuppressWarnings("ResultOfMethodCallIgnored")
                        @Override
                        public void onProcess(int process) {
                            // Rising-only progress, capped at 99, posted to the main thread.
                            if (process > preProcess) {
                                preProcess = process;
                                Log.d(TAG, "上传进度：" + preProcess);

                                /**一般到不了这步的*/
                                if (preProcess >= 100) {
                                    preProcess = 99;
                                }

                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), preProcess);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onSuccess(UploadResultEntity resultEntity) {
                            // Even on this path, isToC still chooses which response fields fill
                            // the tile.
                            if (resultEntity != null && resultEntity.getSuccessFlg()) {

                                //进度为100代表上传完成
                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), 100);
                                    }
                                });
                                if(isToC) {
                                    mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), resultEntity.getImgAddr(),
                                            resultEntity.getFileSize(), resultEntity.getFileName(), resultEntity.getFileExtName(), "");
                                } else {
                                    if (resultEntity.getMsgObj() != null && resultEntity.getMsgObj().size() > 0) {
                                        UploadResultEntity.MsgObj msgObj = resultEntity.getMsgObj().get(0);
                                        mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), msgObj.getFileId(),
                                                msgObj.getFileSize(), msgObj.getFileName(), msgObj.getFileExtName(), msgObj.getFileThumbnail());
                                    } else {
                                        Logger.getLogger().e("wdedu——msgObjList为空");
                                    }
                                }
                                showToast(getContext().getString(R.string.upload_success));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                // After this first file, doUpload reaches upload() with the path
                                // already set, so the next files use the usual branch.
                                doUpload();
                            } else {//标记失败，继续上传下一个
                                mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                                showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                doUpload();
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                            showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                            if (uploadList != null && uploadList.size() > 0) {
                                uploadList.remove(doUploadAttach);
                            }
                            doUpload();
                        }
                    });
                } else {
                    // The proxy version of the preference-path upload, with the same callbacks as
                    // the UploadManager branch just above.
                    uploadProxy.upload(serviceUrl, doUploadAttach.getFilePath(), new AFCallback<UploadResultEntity>() {

                        //进度变量
                        int preProcess = 0;

                        @Override
                        public void onStart(String s) {
                            // As in the UploadManager branch above, only the flag is set here.
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 1);
                            Log.d(TAG, "开始上传文件，文件地址：" + doUploadAttach.getFilePath());
                        }

                        @SuppressWarnings("ResultOfMethodCallIgnored")
                        @Override
                        public void onProcess(int process) {
                            if (process > preProcess) {
                                preProcess = process;
                                Log.d(TAG, "上传进度：" + preProcess);

                                /**一般到不了这步的*/
                                if (preProcess >= 100) {
                                    preProcess = 99;
                                }

                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), preProcess);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onSuccess(UploadResultEntity resultEntity) {
                            // Same result handling as the other three callbacks.
                            if (resultEntity != null && resultEntity.getSuccessFlg()) {

                                //进度为100代表上传完成
                                Observable.just(preProcess).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Integer>() {
                                    @Override
                                    public void call(Integer integer) {
                                        mAttachmentRvAdapter.updateProgress(doUploadAttach.getId(), 100);
                                    }
                                });
                                if(isToC) {
                                    mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), resultEntity.getImgAddr(),
                                            resultEntity.getFileSize(), resultEntity.getFileName(), resultEntity.getFileExtName(), "");
                                } else {
                                    if (resultEntity.getMsgObj() != null && resultEntity.getMsgObj().size() > 0) {
                                        UploadResultEntity.MsgObj msgObj = resultEntity.getMsgObj().get(0);
                                        mAttachmentRvAdapter.setAttachmentParam(doUploadAttach.getId(), msgObj.getFileId(),
                                                msgObj.getFileSize(), msgObj.getFileName(), msgObj.getFileExtName(), msgObj.getFileThumbnail());
                                    } else {
                                        Logger.getLogger().e("wdedu——msgObjList为空");
                                    }
                                }
                                showToast(getContext().getString(R.string.upload_success));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                doUpload();
                            } else {//标记失败，继续上传下一个
                                mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                                showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                                if (uploadList != null && uploadList.size() > 0) {
                                    uploadList.remove(doUploadAttach);
                                }
                                doUpload();
                            }
                        }

                        @Override
                        public void onFailed(String s) {
                            // Failure marks flag 0 and advances the queue like every other failure
                            // path.
                            mAttachmentRvAdapter.setUploadFlag(doUploadAttach.getId(), 0);
                            showToast(getContext().getString(R.string.uploadFailOfPhono_PleaseTryAgain));
                            if (uploadList != null && uploadList.size() > 0) {
                                uploadList.remove(doUploadAttach);
                            }
                            doUpload();
                        }
                    });
                }
            }
        } else {
            // Only logs and toasts; no tile flag changes, so queued tiles keep their current
            // state.
            Logger.getLogger().e("上传失败，服务地址为空");
            showToast(getContext().getString(R.string.upload_fail_server_address_empty));
        }
    }

    /**
     * 短时间显示提示
     *
     * @param content
     */
    private void showToast(String content) {
        // Uses AFNotify with the short duration for every upload result message.
        AFNotify.Toast(getContext(), content, Toast.LENGTH_SHORT);
    }

    /**
     * The adapter reports tile deletions and clicks here, and this routes them to the listeners
     * and the upload queue.
     */
    private AttachmentRvAdapter.AttachmentCallback attachmentCallback = new AttachmentRvAdapter.AttachmentCallback() {

        @Override
        public void onDelete(Attachment attachment) {
            // The listener is told first so it can delete the local file. Queue removal below
            // happens either way.
            if (onCustomListener != null) {
                onCustomListener.onDelete(attachment);
            } else {
                Logger.getLogger().e("wdeduonCustomListener为null，请实现onCustomListener监听事件");
            }
            // Looks the file up by id. The break right after remove is what stops this for-each
            // from taking another step over a list it just changed. If the deleted file is the
            // head in flight, its callback later finds nothing to remove and moves on to the new
            // head.
            for (Attachment item : uploadList) {
                if (item.getId().equals(attachment.getId())) {
                    Log.d(TAG, "删除的文件地址：" + item.getFilePath());
                    uploadList.remove(item);
                    break;
                }
            }
        }

        @Override
        public void onItemClick(int position) {
            // Example: with the add tile shown, position 0 goes to onAddClick. With it hidden,
            // position 0 is a file and takes the else branch.
            if (position == 0 && isShowAddIcon) {
                if (onCustomListener != null) {
                    // Adding is allowed only while delete icons are shown; otherwise the click is
                    // just logged.
                    if (mAttachmentRvAdapter.isShowDelIcon()) {
                        onCustomListener.onAddClick();
                    } else {
                        Logger.getLogger().e("wdedu——当前没有显示删除图标，不可以进行添加附件操作");
                    }
                } else {
                    Logger.getLogger().e("wdeduonCustomListener为null，请实现onCustomListener监听事件");
                }
            } else {
                // Looked up by position, and may be null.
                Attachment attachment = mAttachmentRvAdapter.getItem(position);
                if (onAgvItemClickListener == null) {
                    /**
                     * 默认实现：上传失败的重新上传，上传成功的打开
                     */
                    Logger.getLogger().d("wdedu——onAgvItemClickListener为空，使用默认实现，上传失败的继续上传，上传成功的打开");
                    if (attachment != null) {
                        // Retry adds this file to the end of the queue, and restarts the queue
                        // when its head is not uploading (flag 1).
                        if (attachment.getUploadFlag() == 0) {
                            // The queue can only be null here after setUploadList(null); a new
                            // list is created so the retry can proceed.
                            if (uploadList == null) {
                                uploadList = new ArrayList<>();
                            }
                            Log.e(TAG, "图片地址：" + attachment.getFilePath());
                            // Skips re-adding when the queue already contains this item, so double
                            // clicks do not queue it twice.
                            if (!uploadList.contains(attachment)) {
                                uploadList.add(attachment);
                            }
                            // Example: with the queue empty, the retried file becomes the head
                            // with flag 0, so doUpload starts. If another file is at the head with
                            // flag 1, this one just waits its turn.
                            if (uploadList.get(0).getUploadFlag() != 1) {
                                doUpload();
                            }
                        } else if (attachment.getUploadFlag() == 2) {
                            String filePath;
                            // 本地文件存在时直接打开，否则使用服务地址
                            if (!TextUtils.isEmpty(attachment.getFilePath()) && new File(attachment.getFilePath()).exists()) {
                                filePath = attachment.getFilePath();
                            } else {
                                filePath = attachment.getAttachmentAddr();
                                //非ToC且不是全路径时拼接下载地址
                                if(!isToC && !filePath.startsWith("http")) {
                                    filePath = mDownloadAddress + filePath;
                                }
                            }
                            // Tiles in any other state, such as flag 1 while uploading, do nothing
                            // on click.
                            AttachmentUtil.getInstance().openAttachment(getContext(), filePath, attachment.getFileName());
                        }
                    } else {
                        Logger.getLogger().e("wdedu——attachment为空");
                    }
                } else {
                    /**
                     * 直接将事件回传
                     */
                    Logger.getLogger().d("wdedu——onAgvItemClickListener不为空，itemClick事件传递给调用者实现");
                    // The listener gets every non-add click, and the default retry and open logic
                    // is skipped completely.
                    onAgvItemClickListener.onItemClick(position, attachment);
                }
            }
        }
    };


    /**
     * @return 如果adapter没有初始化，则RecyclerView为null
     */
    @Nullable
    public RecyclerView getRecyclerView() {
        // Set by initView in every constructor, so after construction this returns the grid's
        // RecyclerView.
        return rv_attachment;
    }
}
