/*
 * RecyclerView adapter that shows attachment tiles with upload progress, an optional delete badge
 * and an optional name. When the add icon is on, row 0 is drawn as the add tile, which add(List)
 * inserts as a placeholder whose path is "add". Upload code drives rows by their id through
 * updateProgress, setUploadFlag, setAttachmentParam and setAttachmentUUid, while taps and
 * deletions go out through AttachmentCallback. Each tile's picture comes from its local path or
 * else its server address resolved against the download prefix, then is chosen by file type.
 */
package cn.teltevex.afframework.component.attachmentgv;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltevex.afframework.R;
import cn.teltevex.afframework.component.AttachmentUtil;
import cn.teltevex.afframework.network.UploadManager;
import cn.teltevex.aflibraries.utils.ImageUtil;
import cn.teltevex.aflibraries.utils.LanguageUtil;
import cn.teltevex.aflibraries.utils.Logger;
import cn.teltevex.aflibraries.utils.file.FileUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件列表适配器  RecyclerView版
 * <p>
 * 图片加载优先级：本地地址->给定下载地址拼接得到的地址->默认图
 */
public class AttachmentRvAdapter extends RecyclerView.Adapter<AttachmentRvAdapter.AttachmentHolder> {
    private static final int THEME_TYPE_DEFULT = 1;
    private static final int THEME_TYPE_STUDY_ONLINE = 2;
    private final String TAG = AttachmentRvAdapter.class.getSimpleName();
    private List<Attachment> attachmentList;//数据容器

    /**
     * Scratch holder reused by setCustomAttr for each view's layout params; it carries nothing
     * between calls.
     */
    private RelativeLayout.LayoutParams lp;
    private boolean isShowDelIcon = true;
    private boolean isShowAddIcon = true;
    private boolean isShowName = false;
    /**
     * Prefix put before server addresses that do not start with "http"; empty until
     * setDownloadAddress is called.
     */
    private String downloadAddress = "";//文件下载地址
    /**
     * Zero in any of these size fields means the item layout's own value is kept; non-zero values
     * are applied in setCustomAttr on each bind.
     */
    private int itemWidth = 0;
    private int itemHeight = 0;
    private int delWidth = 0;
    private int delHeight = 0;
    private int delMarginLeft = 0;
    private float titleSize = 0;

    private AttachmentCallback mAttachmentCallback;
    private Context mContext;

    /**
     * A null list is replaced by an empty one; otherwise the caller's list is used directly, so
     * changes made here are seen through it and the other way round.
     */
    public AttachmentRvAdapter(Context mContext, List<Attachment> attachmentList, AttachmentCallback mAttachmentCallback) {
        this.mContext = mContext;
        this.mAttachmentCallback = mAttachmentCallback;
        if (attachmentList == null) {
            this.attachmentList = new ArrayList<>();
        } else {
            this.attachmentList = attachmentList;
        }
    }

    @Override
    public AttachmentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AttachmentHolder(LayoutInflater.from(mContext).inflate(R.layout.gridviewitem_attachment, parent, false));
    }

    @Override
    public void onBindViewHolder(final AttachmentHolder holder, int position) {
        final Attachment attachment = attachmentList.get(position);
        if (attachment == null) {
            return;
        }
        setCustomAttr(holder);
        // Row 0 is drawn as the grey, padded add tile whenever the add icon is on, whatever
        // attachment sits there, and it gets no delete badge or delete listener.
        if (position == 0 && isShowAddIcon) {
            holder.tv_del_icon.setVisibility(View.GONE);
            holder.piv_attachment.setPadding(10,10,10,10);
            holder.piv_attachment.setImageResource(R.drawable.icon_add);
            holder.piv_attachment.setBackgroundColor(Color.parseColor("#E0E0E0"));
            holder.piv_attachment.setProgress(attachment.getUploadProgress());
        } else {
            if (isShowDelIcon == false) {
                holder.tv_del_icon.setVisibility(View.GONE);
            } else {
                holder.tv_del_icon.setVisibility(View.VISIBLE);
            }
            holder.piv_attachment.setPadding(0,0,0,0);
            holder.piv_attachment.setBackgroundColor(Color.TRANSPARENT);

            // Progress is bound on every row so a recycled view does not keep an earlier tile's
            // progress.
            holder.piv_attachment.setProgress(attachment.getUploadProgress());

            // The local path wins over the server address; for example, an item with no path and
            // address "img/a.jpg" under prefix "base/" loads "base/img/a.jpg".
            String url = TextUtils.isEmpty(attachment.getFilePath()) ? getDownloadAddress(attachment.getAttachmentAddr()) : attachment.getFilePath();
            loadAttachmentIcon(url, holder.piv_attachment);

            // The listener captures this bind's attachment but removes by the holder's current
            // position, since earlier removals shift rows without rebinding them.
            holder.tv_del_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {//删除按钮
                    if (mAttachmentCallback != null) {
                        int adapterPosition = holder.getAdapterPosition();
                        // NO_POSITION means the row is being removed or laid out, and acting then
                        // could remove the wrong element.
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        // The caller hears of the deletion before the row leaves the list; with no
                        // callback set nothing is removed.
                        mAttachmentCallback.onDelete(attachment);
                        attachmentList.remove(adapterPosition);//不会自动刷新item，需要手动调用notify更新
                        // The removal is notified at the position read before removing.
                        notifyItemRemoved(adapterPosition);
                        try {
                            // Only the deleted item's own upload (flag 1) is cancelled.
                            if (attachment.getUploadFlag() == 1) {
                                UploadManager.getInstance().cancelTask();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e(TAG, "mAttachmentCallback为空");
                    }
                }
            });
        }
        // The name row is toggled on every bind; getFileName never returns null, so an unnamed
        // file shows "".
        if (isShowName) {
            holder.tv_AttachmentName.setVisibility(View.VISIBLE);
            holder.tv_AttachmentName.setText(attachment.getFileName());
        } else {
            holder.tv_AttachmentName.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAttachmentCallback != null) {
                    // The position passed counts the add tile, so with the add icon on, the first
                    // real attachment is 1.
                    mAttachmentCallback.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Resolves a server address: empty stays "", anything starting with "http" is used as is, and
     * any other value is appended to downloadAddress.
     */
    private String getDownloadAddress(String attachmentAddr) {
        if (TextUtils.isEmpty(attachmentAddr)) {
            return "";
        } else if (attachmentAddr.startsWith("http")) {
            return attachmentAddr;
        } else {
            return downloadAddress + attachmentAddr;
        }
    }

    /**
     * 自定义属性
     */
    private void setCustomAttr(AttachmentHolder holder) {

        // Width and height are changed on the view's own params object and set back so the change
        // is laid out.
        lp = (RelativeLayout.LayoutParams) holder.piv_attachment.getLayoutParams();
        if (itemWidth != 0) {
            lp.width = itemWidth;
        }
        if (itemHeight != 0) {
            lp.height = itemHeight;
        }
        holder.piv_attachment.setLayoutParams(lp);
        lp = (RelativeLayout.LayoutParams) holder.tv_del_icon.getLayoutParams();
        if (delWidth != 0) {
            lp.width = delWidth;
        }
        if (delHeight != 0) {
            lp.height = delHeight;
        }

        // setMargins replaces all four margins, leaving top, right and bottom at 0.
        if (delMarginLeft != 0) {
            lp.setMargins(delMarginLeft, 0, 0, 0);
        }
        holder.tv_del_icon.setLayoutParams(lp);

        // TextView.setTextSize(float) reads the value as sp.
        if (titleSize != 0) {
            holder.tv_AttachmentName.setTextSize(titleSize);
        }
    }

    @Override
    public int getItemCount() {
        return attachmentList.size();
    }

    /**
     * Bounds-checked lookup: any index outside 0..size-1 yields null rather than throwing.
     */
    public Attachment getItem(int position) {
        if (position >= 0 && position < attachmentList.size()) {
            return attachmentList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it changes when rows move.
        return position;
    }

    /**
     * 加载文件对应的图标
     */
    private void loadAttachmentIcon(String filePath, ImageView piv_attachment) {
        // The extension is taken from the resolved path or URL and mapped by AttachmentUtil to a
        // type code; for 10001 the file itself is loaded as the picture, other listed codes show a
        // fixed icon, and any other code falls through to the generic icon. Audio, video and
        // generic icons have English variants picked by the current language, and default_image is
        // the fallback given for every load.
        String fileExtension = FileUtil.getFileExtension(filePath);
        int fileType = AttachmentUtil.getFileType(fileExtension);
        switch (fileType) {
            case 10001:
                ImageUtil.loadImageBig(mContext, filePath, R.drawable.default_image, piv_attachment);
                break;
            case 10002:
                if (LanguageUtil.isEnglish(mContext)) {
                    ImageUtil.loadImageBig(mContext, R.drawable.file_audio_en, R.drawable.default_image, piv_attachment);
                } else {
                    ImageUtil.loadImageBig(mContext, R.drawable.file_audio, R.drawable.default_image, piv_attachment);
                }
                break;
            case 10003:
                if (LanguageUtil.isEnglish(mContext)) {
                    ImageUtil.loadImageBig(mContext, R.drawable.file_video_en, R.drawable.default_image, piv_attachment);
                } else {
                    ImageUtil.loadImageBig(mContext, R.drawable.file_video, R.drawable.default_image, piv_attachment);
                }
                break;
            case 10004:
                ImageUtil.loadImageBig(mContext, R.drawable.file_doc, R.drawable.default_image, piv_attachment);
                break;
            case 10005:
                ImageUtil.loadImageBig(mContext, R.drawable.file_ppt, R.drawable.default_image, piv_attachment);
                break;
            case 10006:
                ImageUtil.loadImageBig(mContext, R.drawable.file_xls, R.drawable.default_image, piv_attachment);
                break;
            case 10007:
                ImageUtil.loadImageBig(mContext, R.drawable.file_zip, R.drawable.default_image, piv_attachment);
                break;
            case 10008:
                ImageUtil.loadImageBig(mContext, R.drawable.file_pdf, R.drawable.default_image, piv_attachment);
                break;
            case 10009:
                ImageUtil.loadImageBig(mContext, R.drawable.file_txt, R.drawable.default_image, piv_attachment);
                break;
            default:
                if (LanguageUtil.isEnglish(mContext)) {
                    ImageUtil.loadImageBig(mContext, R.drawable.file_other_en, R.drawable.default_image, piv_attachment);
                } else {
                    ImageUtil.loadImageBig(mContext, R.drawable.file_other, R.drawable.default_image, piv_attachment);
                }
                break;
        }
    }

    /**
     * 批量加载
     */
    public void add(List<Attachment> addAttachmrntList) {
        // Replaces all content; a null list leaves the current rows untouched. The placeholder is
        // inserted at index 0 of the caller's list, so that list is changed too.
        if (addAttachmrntList != null) {
            attachmentList.clear();
            if (isShowAddIcon) {
                addAttachmrntList.add(0, new Attachment("add", 2, 100, String.valueOf(System.currentTimeMillis())));
            }
            attachmentList.addAll(addAttachmrntList);
            notifyDataSetChanged();
        }
    }

    /**
     * 单个加载
     */
    public void add(Attachment addAttachment) {
        // Appends after any add tile and notifies only the new index; for example, a list of 3
        // rows inserts at index 3.
        if (attachmentList != null && addAttachment != null) {
            attachmentList.add(addAttachment);
            notifyItemInserted(attachmentList.size() - 1);
        }
    }

    /**
     * 清空
     */
    public void clear() {
        // Also removes the add tile, which comes back only through add(List).
        if (attachmentList != null) {
            attachmentList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * @param address 下载地址
     */
    public void setDownloadAddress(String address) {
        this.downloadAddress = address;
    }

    /**
     * 拿到所有数据
     */
    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    /**
     * Finds the first row whose id equals the given id (rows checked before the match must have
     * non-null ids for getId().equals to run), stores the progress and rebinds just that row.
     * Progress of 100 or more also marks the row finished with flag 2; for example,
     * updateProgress(id, 100) leaves flag 2 and a full bar.
     */
    public void updateProgress(String id, int progress) {

        Attachment tempAttachment = null;
        int position = -1;
        for (int i = 0; i < attachmentList.size(); i++) {
            if (attachmentList.get(i).getId().equals(id)) {
                tempAttachment = attachmentList.get(i);
                position = i;
                break;
            }
        }
        if (tempAttachment != null) {
            tempAttachment.setUploadProgress(progress);
            if (progress >= 100) {
                tempAttachment.setUploadFlag(2);
            }
            if (position >= 0) {
                this.notifyItemChanged(position);
            } else {
                Logger.getLogger().e(TAG + "——position错误：" + position);
            }

        } else {
            Logger.getLogger().e(TAG + "——tempAttachment为空");
        }
    }

    /**
     * Copies the server-side results onto the row with this id; the row is not rebound, so its
     * icon changes only on the next bind.
     */
    public void setAttachmentParam(String id, String attachmentAddr, Long fileSize, String fileName, String fileExtName, String fileThumbnail) {
        Attachment attachment = null;
        for (Attachment item : attachmentList) {
            if (item.getId().equals(id)) {
                attachment = item;
                break;
            }
        }
        if (attachment != null) {
            attachment.setAttachmentAddr(attachmentAddr);
            attachment.setFileSize(fileSize);
            attachment.setFileExtName(fileExtName);
            attachment.setFileThumbnail(fileThumbnail);
        } else {
            Logger.getLogger().e(TAG + "——attachment为空");
        }
    }

    /**
     * Stores the uuid on the first matching row only; an unknown id is ignored silently.
     */
    public void setAttachmentUUid(String id, String uuid) {
        for (Attachment attachment : attachmentList) {
            if (attachment.getId().equals(id)) {
                attachment.setUuid(uuid);
                break;
            }
        }
    }

    /**
     * Changes the upload state without rebinding; flag 0 also zeroes the progress, while other
     * flags leave it. Flag 1 is the state in which deleting the row cancels the running upload.
     */
    public void setUploadFlag(String id, int uploadFag) {
        for (Attachment attachment : attachmentList) {
            if (attachment.getId().equals(id)) {
                attachment.setUploadFlag(uploadFag);
                if (uploadFag == 0) {
                    attachment.setUploadProgress(0);
                }
                break;
            }
        }
    }

    /**
     * Takes effect on the next bind; no refresh is triggered here.
     */
    public void setShowName(boolean isShowName) {
        this.isShowName = isShowName;
    }

    /**
     * Any existing add item is removed when the add icon is hidden; one is only put back by the next
     * add(List) call.
     */
    public void setIsShowAddIcon(boolean isShowAddIcon) {
        this.isShowAddIcon = isShowAddIcon;

        if (!isShowAddIcon) {
            // Only the first row whose path is "add" is removed, and its removal is notified at
            // its index before the rest are rebound.
            for (int i = 0; i < attachmentList.size(); i++) {
                if ("add".equals(attachmentList.get(i).getFilePath())) {
                    attachmentList.remove(i);
                    notifyItemRemoved(i);
                    break;
                }
            }
        }
        // The remaining rows are rebound so position 0 reflects the new add icon state.
        notifyItemRangeChanged(0, attachmentList.size());
    }

    public void setShowDelIcon(boolean isShowDelIcon) {
        this.isShowDelIcon = isShowDelIcon;
        // All rows are rebound so badges appear or vanish at once; row 0 stays without a badge
        // while it is the add tile.
        notifyItemRangeChanged(0, attachmentList.size());
    }

    public boolean isShowDelIcon() {
        return isShowDelIcon;
    }

    public int getItemWidth() {
        return itemWidth;
    }

    /**
     * Like the other size setters, this affects only rows bound afterwards, since no refresh is
     * triggered.
     */
    public void setItemWidth(int itemWidth) {
        this.itemWidth = itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public int getDelHeight() {
        return delHeight;
    }

    public void setDelHeight(int delHeight) {
        this.delHeight = delHeight;
    }

    public int getDelWidth() {
        return delWidth;
    }

    public void setDelWidth(int delWidth) {
        this.delWidth = delWidth;
    }

    public int getDelMarginLeft() {
        return delMarginLeft;
    }

    public void setDelMarginLeft(int delMarginLeft) {
        this.delMarginLeft = delMarginLeft;
    }


    public float getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(float titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * 将点击事件暴露给外部
     */
    public interface AttachmentCallback {
        /**
         * Receives the adapter position of a tapped row, including the add tile at 0.
         */
        void onItemClick(int position);

        /**
         * Called with the deleted attachment just before it is removed from the list.
         */
        void onDelete(Attachment attachment);
    }

    public class AttachmentHolder extends RecyclerView.ViewHolder {
        ProcessImageView piv_attachment;
        ImageView tv_del_icon;
        TextView tv_AttachmentName;

        /**
         * Looks up the three views from gridviewitem_attachment once so each bind reuses them.
         */
        public AttachmentHolder(View itemView) {
            super(itemView);
            piv_attachment = (ProcessImageView) itemView.findViewById(R.id.item_piv);
            tv_del_icon = (ImageView) itemView.findViewById(R.id.item_tv_del_icon);
            tv_AttachmentName = (TextView) itemView.findViewById(R.id.item_attachment_name);
        }
    }

}
