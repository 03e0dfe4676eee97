/*
 * Shows one community post with its pictures, author, counters and threaded replies, and lets a
 * logged-in user like the post, reply to it or reply to a single reply. onCreate reads the list
 * item passed in the intent, wires the views and ends by calling loadData. Each DataWrap request
 * reports back to OnMessageHandler, which tells the answers apart by the request code in arg1.
 * Replies live in replyList, which backs the reply adapter; updateRepluList appends parsed pages
 * and moves the paging cursors mLastReplyId, replyId and mFirstReplyId. footView doubles as the
 * in-flight flag: addFooter sets it and removeFooter, run after every answer, clears it, while
 * worker threads fetch images and hand them to handler for the main thread.
 */
package com.garrivik.wangxing;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrivik.adapter.InfoChangeReplyAdapter;
import com.garrivik.adapter.PicAreaAdapter;
import com.garrivik.data.DataWrap;
import com.garrivik.data.DirectoryBuilder;
import com.garrivik.listener.AutoLoadListener;
import com.garrivik.messagehandler.OnMessageHandlerListener;
import com.garrivik.tree.TreeNode;
import com.garrivik.tree.TreeNodes;
import com.garrivik.util.Common;
import com.garrivik.util.MD5;
import com.garrivik.util.PreferencesUtils;
import com.garrivik.util.Tools;
import com.garrivik.view.ScrollViewExt;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The activity is itself the click listener for its buttons, the DataWrap answer listener and the
 * touch listener of the scroll view.
 */
public class InfoChangeDetailActivity extends SwipeBackActivity implements
		View.OnClickListener, OnMessageHandlerListener,
		View.OnTouchListener {

	ImageView backIV;
	TextView titleTV;
	TextView infoChangeTitleView;
	TextView createTimeView;
	TextView infoChangeContentView;
	TextView tvMore;
	ImageView userIconView;
	TextView userNameView;
	TextView likeNumView;
	TextView readNumView;
	TextView talkNumView;
	TextView gradeNameView;
	Intent intent;
	/**
	 * Post summary passed in the intent under "infoItem"; onCreate reads several keys from it with
	 * toString, so each of those keys must be present.
	 */
	HashMap<String, Object> itemMap;
	ListView replyListView;
	private ScrollViewExt infoScrollview;
	ScrollView sv;

	/**
	 * Rows shown by icrAdapter: a locally posted reply goes to index 0, server pages are appended
	 * at the end, and a full reload clears the list first.
	 */
	List<HashMap<String, Object>> replyList;
	InfoChangeReplyAdapter icrAdapter;
	View footView;
	ImageView animationIV;
	private AnimationDrawable animationDrawable;

	private LayoutInflater inflater;
	Button replyBtn;
	EditText replyContentView;
	String replyContent;
	/**
	 * Stays "0" when no user id is stored; it is re-read from preferences in onCreate and on every
	 * tap of the reply button.
	 */
	String uId = "0";
	String uName = "";
	GridView picArea;
	int picListCount;
	Spanned text;
	ProgressDialog progressDialog;

	String replyCount;
	String postId;
	private String mId;
	String userIconUrl = "";
	/**
	 * Cursor used by loadMoreData() without arguments: the reId of the last row of the latest
	 * parsed page, the same value as mLastReplyId.
	 */
	String replyId;
	/**
	 * 最后一个回复的id值
	 * */
	String mLastReplyId;
	/**
	 * 进入页面后第一次加载的回复列表的第一个回复id值
	 * */
	String mFirstReplyId = "0";
	/**
	 * Floor of the first reply of the most recently parsed page, set by updateRepluList.
	 */
	private Integer mFirstFloor;
	/**
	 * 用于回复上一级评论的回复
	 * */
	private boolean mIsChildReply = false;
	/**
	 * 记录最外层的评论id用于回复上一级楼
	 * */
	String mParentReplyId;

	/**
	 * Request codes passed to DataWrap.obtain and returned in msg.arg1, so OnMessageHandler can
	 * tell the answers apart.
	 */
	private final int proveSubmit = 100;
	private final int proveSubmit_M = 110;// 点赞
	private final int zoneReply = 101;
	private final int zoneDetail = 102;
	private final int zoneReplyList = 103;
	//回复楼中楼
	private final int zoneReplyChild = 105;
	private final int zoneReloadReplyList=106;
	/**
	 * Used as msg.what for handler, not as a request code: it marks the avatar bitmap sent from
	 * the worker thread in onCreate.
	 */
	private final int infoChangeIconH = 108;

	/**
	 * Set when a page comes back empty; the 更多 button, scroll loading and callBack then stop
	 * requesting pages until a non-empty detail answer or a reload clears it.
	 */
	boolean isLastRow = false;
	ArrayList<HashMap<String, Object>> picList;
	PicAreaAdapter paAdapter;
	final int picUpdate = 1;
	Handler handler;
	/**
	 * Like count of the post: it starts from the list item's value and becomes the server's count
	 * after a successful like, which is also handed back to the caller.
	 */
	int proNum = -1;
	private View talkView;

	LinearLayout replyll, Loginll, mainProve,llMore;
	private String mPageName = "";

    @Override
    public void OnMessageHandler(Object sender, Message msg) {
        // This is the single callback for every DataWrap request on this page. arg1 carries the
        // request code passed to obtain(), and for most codes msg.what == DATA_OK means the request
        // succeeded. removeFooter() runs after every branch.
        DataWrap data = (DataWrap) msg.obj;
            // Updates the like count of one reply row, where msg.arg2 is the row's position in
            // replyList. Result "0" is a new like and "1" an earlier one; both store the server's
            // count, and only "1" shows a toast.
            if (msg.arg1 == proveSubmit) {
                TreeNodes mDataNodes = data.getDataNodes();
                if (mDataNodes != null) {
                    String result = mDataNodes
                            .getTreeNode("action.result");
                    mDataNodes.getTreeNode("action.linkId");
                    String proveCount = mDataNodes
                            .getTreeNode("action.proveCount");
                    int position = msg.arg2;
                    if (result.equals("0") || result.equals("1")) {
                        if (result.equals("1")) {
                            Toast.makeText(InfoChangeDetailActivity.this,
                                    "您已经赞过了", Toast.LENGTH_SHORT).show();
                        }

                        HashMap<String, Object> item = replyList
                                .get(position);
                        item.put("proveCount", proveCount);
                        replyList.set(position, item);
                        icrAdapter.notifyDataSetChanged();
                    }
                }
            }else if (msg.arg1 == proveSubmit_M) {//点赞特效
                TreeNodes mDataNodes = data.getDataNodes();
                if (mDataNodes != null) {
                    String result = mDataNodes.getTreeNode("action.result");
                    mDataNodes.getTreeNode("action.linkId");
                    final String proveCount = mDataNodes.getTreeNode("action.proveCount");
                    // Result "1" only shows the already-liked toast. Result "0" plays the
                    // animation on tv_one, and after 1000 ms hides it and writes the server's
                    // count into like_num.
                    if (result.equals("0") || result.equals("1")) {
                        if (result.equals("1")) {
                            Toast.makeText(InfoChangeDetailActivity.this, "您已经赞过了", Toast.LENGTH_SHORT).show();
                        }else{
                            final TextView likeNumTV = (TextView) findViewById(R.id.like_num);
                            animation = AnimationUtils.loadAnimation(InfoChangeDetailActivity.this,R.anim.nn);
                            final TextView tv_one = (TextView) findViewById(R.id.tv_one);
                            tv_one.setVisibility(View.VISIBLE);
                            tv_one.startAnimation(animation);
                            // 列表页按结果码 20 取回新的赞数
                            proNum = Integer.parseInt(proveCount);
                            setResult(20, new Intent().putExtra("likeNum", proNum));
                            Handler  handle=new Handler();
                            handle.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    tv_one.setVisibility(View.GONE);
                                    likeNumTV.setText(proveCount);
                                }
                            }, 1000);
                        }
                    }
                }
            }  else if (msg.arg1 == zoneReply) {
                    if (msg.what == DataWrap.DATA_OK) {
                        // replyContent still holds the text that was sent (onClick set it; a
                        // scroll clears only the box), so the new row shows that text.
                        if (!Common.isBlank(replyContent)) {
                            HashMap<String, Object> reMap = new HashMap<String, Object>();
                            reMap.put("userName", uName);
                            reMap.put("reLocation", Common.address);
                            reMap.put("userIconUrl", PreferencesUtils
                                    .getPreferenString(
                                            InfoChangeDetailActivity.this,
                                            "userIconUrl", ""));
                            SimpleDateFormat sDateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm:ss");
                            String date = sDateFormat.format(new Date());
                            reMap.put("replyCreateTime", date);
                            reMap.put("replyContent", replyContent);
                            reMap.put("childReplyListSize", "0");
                            // This row is built locally and put at the top. It carries the new
                            // replyId and the poster's id but no floor, and its grade shows the
                            // "请刷新" placeholder until the list is reloaded from the server.
                            reMap.put("infoChangeGradeName", "请刷新");
                            // Integer.valueOf below needs reId to be a decimal id. For reId "120",
                            // mFirstReplyId becomes "121", one past the newest reply, and passing
                            // that value to loadMoreData takes the full-reload path.
                            String newReplyId = data.getDataNodes().getTreeNode("action.reId");
                            reMap.put("replyId", newReplyId);
                            reMap.put("reuId", uId);
                            reMap.put("proveCount", "0");
                            // 重新加载整个回复列表时也要带上这条
                            mFirstReplyId = String.valueOf(Integer.valueOf(newReplyId) + 1);
                            replyList.add(0, reMap);
                            icrAdapter.notifyDataSetChanged();
                            replyContent = "";
                            replyContentView.setText(replyContent);
                            replyContentView.postInvalidate();

                            Toast.makeText(InfoChangeDetailActivity.this,
                                    "评论成功!", Toast.LENGTH_SHORT).show();

                            if (progressDialog != null
                                    && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }

                        }
                    } else {
                        // On failure the box keeps the typed text, so the same reply can be sent
                        // again.
                        dismissProgressDialog();
                        Toast.makeText(InfoChangeDetailActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.arg1 == zoneReplyChild) {
                    if (msg.what == DataWrap.DATA_OK) {
                        // A successful reply to a reply is not inserted locally;
                        // handlerZoneChildReplyMsg reloads the whole list instead.
                        handlerZoneChildReplyMsg(msg.arg1);
                    } else {
                        dismissProgressDialog();
                        Toast.makeText(InfoChangeDetailActivity.this, "评论失败!", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.arg1 == zoneDetail) {
                    // Pictures are handled before the text. picSmallList and picList are read with
                    // the same index j, so the big list must be at least as long as the small one,
                    // and both nodes must be present.
                    if (msg.what == DataWrap.DATA_OK) {
                        TreeNodes mDataNodes = data.getDataNodes();
                        if (mDataNodes != null) {
                            String result = mDataNodes
                                    .getTreeNode("action.result");
                            TreeNode replyNode = mDataNodes
                                    .returnTreeNode("action.post.replyList");

                            TreeNode picListNode = mDataNodes
                                    .returnTreeNode("action.post.picSmallList");
                            TreeNodes picListNodes = picListNode
                                    .getSubNodes();
                            TreeNode picBigListNode = mDataNodes
                                    .returnTreeNode("action.post.picList");
                            TreeNodes picBigListNodes = picBigListNode
                                    .getSubNodes();

                            picListCount = picListNodes.size();
                            if (picListCount != 0) {

                                for (int j = 0; j < picListCount; j++) {
                                    TreeNode subNode = picListNodes
                                            .getTreeNode(j);
                                    TreeNode subBigNode = picBigListNodes
                                            .getTreeNode(j);
                                    String picUrl = "";
                                    // A single picture shows the big image; several pictures show
                                    // thumbnails. In both cases infoPicAreaName keeps the big URL,
                                    // which the image viewer opens later.
                                    if (picListCount == 1) {
                                        picUrl = subBigNode.getValue();
                                    } else {
                                        picUrl = subNode.getValue();
                                    }
                                    final String picBigUrl = subBigNode
                                            .getValue();
                                    HashMap<String, Object> map = new HashMap<String, Object>();

                                    // Each slot first gets a 130x130 copy of the placeholder
                                    // drawable, so the grid reaches its full size at once; index
                                    // records the slot that the download thread later replaces.
                                    Bitmap temRes = BitmapFactory
                                            .decodeResource(getResources(),
                                                    R.drawable.on_phtot);
                                    Bitmap resBm = Bitmap.createScaledBitmap(
                                            temRes, 130, 130, true);
                                    map.put("infoPicAreaBitmap", resBm);
                                    map.put("infoPicAreaName", picBigUrl);
                                    picList.add(map);
                                    // The column count follows paAdapter.getCount() at this
                                    // moment, and handler runs the same check again whenever a
                                    // downloaded bitmap arrives.
                                    if (paAdapter.getCount() == 1) {
                                        picArea.setNumColumns(1);
                                    } else {
                                        picArea.setNumColumns(3);
                                    }
                                    paAdapter.notifyDataSetChanged();
                                    final int index = picList.size() - 1;

                                    if (!Common.isBlank(picUrl)) {
                                        final String imageUrl = picUrl;
                                        // Runs off the main thread. It looks for a cached file
                                        // first, otherwise downloads and saves the image, then
                                        // posts the result to handler, because views may only be
                                        // changed on the main thread.
                                        Thread t = new Thread() {
                                            @Override
                                            public void run() {
                                                // The cache file name is the MD5 of the URL without
                                                // its extension, with the original extension added
                                                // back. For example, "a/b.jpg" becomes md5("a/b") +
                                                // ".jpg". A URL with no "." has no extension: the
                                                // whole URL is its name.
                                                String endName = imageUrl.lastIndexOf(".") < 0 ? "" : imageUrl
                                                        .substring(imageUrl
                                                                .lastIndexOf(".") + 1);
                                                String imgName = imageUrl.lastIndexOf(".") < 0 ? imageUrl : imageUrl
                                                        .substring(0, imageUrl
                                                                .lastIndexOf("."));
                                                String md5Str = MD5
                                                        .getMD5Str(imgName);
                                                String md5Name = md5Str + "." + endName;

                                                String fileName = DirectoryBuilder
                                                        .findImgByName(md5Name);
                                                Bitmap bm = null;
                                                // A cached file is decoded at full size whether one
                                                // or several pictures are shown; only a fresh
                                                // download is scaled to 130x130 when there are
                                                // several.
                                                if (!Common.isBlank(fileName)) {
                                                    if (paAdapter.getCount() == 1) {
                                                        bm = BitmapFactory.decodeFile(fileName);
                                                    } else {
                                                        bm = BitmapFactory.decodeFile(fileName);

                                                    }
                                                } else {
                                                    Bitmap scaleBitmap = Common
                                                            .getHttpBitmap(imageUrl);
                                                    if (scaleBitmap != null) {
                                                        DirectoryBuilder
                                                                .saveFileByName(
                                                                        scaleBitmap,
                                                                        md5Name);
                                                        if (paAdapter
                                                                .getCount() == 1) {
                                                            bm = scaleBitmap;
                                                        } else {
                                                            bm = Bitmap
                                                                    .createScaledBitmap(
                                                                            scaleBitmap,
                                                                            130,
                                                                            130,
                                                                            true);
                                                        }
                                                    }
                                                }

                                                // A null bitmap from a failed download or decode
                                                // sends nothing, so the placeholder stays in its
                                                // slot.
                                                if (bm != null) {
                                                    HashMap<String, Object> map = new HashMap<String, Object>();
                                                    map.put("infoPicAreaBitmap", bm);
                                                    map.put("infoPicAreaName", picBigUrl);
                                                    map.put("index", index);
                                                    handler.sendMessage(handler.obtainMessage(picUpdate, map));
                                                }
                                            }
                                        };
                                        t.start();
                                    }
                                }
                            }

                            // The three counters are set whenever the replyList node exists.
                            // Title, time, content and the reply page are shown only when result
                            // is "0".
                            if (replyNode != null) {
                                String infoChangeTitle = mDataNodes
                                        .getTreeNode("action.post.title");
                                String timeStr = mDataNodes
                                        .getTreeNode("action.post.postTime");
                                postId = mDataNodes
                                        .getTreeNode("action.post.postId");
                                replyCount = mDataNodes
                                        .getTreeNode("action.post.replyCount");
                                String readCount = mDataNodes
                                        .getTreeNode("action.post.readCount");
                                String proveCount = mDataNodes
                                        .getTreeNode("action.post.proveCount");

                                likeNumView.setText(proveCount);
                                readNumView.setText(readCount);
                                talkNumView.setText(replyCount);
                                String infoChangeContent = mDataNodes
                                        .getTreeNode("action.post.content");
                                TreeNodes replyNodes = replyNode.getSubNodes();
                                int count = replyNodes.size();
                                if (result.equals("0")) {
                                    infoChangeTitleView
                                            .setText(infoChangeTitle);
                                    try {
                                        SimpleDateFormat sdf = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss");
                                        // getTimeState turns the parsed time in milliseconds into
                                        // display text. If postTime does not match yyyy-MM-dd
                                        // HH:mm:ss, the exception is swallowed and the time view
                                        // keeps its previous text.
                                        String noticeCreateTime = Common
                                                .getTimeState(sdf.parse(timeStr)
                                                        .getTime());
                                        createTimeView.setText(noticeCreateTime);
                                    } catch (Exception e) {
                                        // Do nothing
                                    }
                                    infoChangeContentView
                                            .setText(infoChangeContent);
                                    // An empty first page marks the end at once and shows 没有了;
                                    // otherwise the page is appended and paging stays open.
                                    if (count == 0) {
                                        isLastRow = true;
                                        tvMore.setText("没有了");
                                    } else {
                                        updateRepluList(replyNodes);
                                        isLastRow = false;
                                    }
                                }
                            }
                        }
                    }
                } else if (msg.arg1 == zoneReplyList) {
                    // Answer to 更多, scroll or callBack loading. A non-empty page is appended after
                    // the existing rows and an empty one ends paging. A failed answer changes
                    // nothing but the footer.
                    if (msg.what == DataWrap.DATA_OK) {
                        TreeNodes mDataNodes = data.getDataNodes();
                        if (mDataNodes != null) {
                            mDataNodes.getTreeNode("action.result");
                            TreeNode replyNode = mDataNodes
                                    .returnTreeNode("action.replyList");

                            if (replyNode != null) {
                                TreeNodes replyNodes = replyNode.getSubNodes();
                                int count = replyNodes.size();
                                if (count == 0) {
                                    isLastRow = true;
                                    tvMore.setText("没有了");
                                } else {
                                    updateRepluList(replyNodes);
                                }
                            }
                        }
                    }
                }else if (msg.arg1 == zoneReloadReplyList) {
                TreeNodes mDataNodes = data.getDataNodes();
                if (mDataNodes != null) {
                    String result = mDataNodes
                            .getTreeNode("action.result");
                    // Only a good answer replaces the list; a failed reload keeps the replies shown.
                    if (result.equals("0")) {
                        replyList.clear();
                        TreeNode replyNode = mDataNodes
                                .returnTreeNode("action.replyList");
                        // updateRepluList sets mLastReplyId and replyId again from this page, so
                        // later paging continues after the reloaded rows.
                        TreeNodes replyNodes = replyNode.getSubNodes();
                        updateRepluList(replyNodes);
                        isLastRow = false;
                    }
                }

			}

        // Runs for every answer, including failures and like answers, so footView is null
        // afterwards and the next load may start.
        removeFooter();
    }

    /**
     * Turns one page of reply nodes into row maps and appends them to replyList in a single step.
     * For the first node it derives a candidate for mFirstReplyId: reId "57" gives 58, which
     * replaces mFirstReplyId "0". The last node's reId becomes both paging cursors.
     */
    private void updateRepluList(TreeNodes replyNodes) {
        int count = replyNodes.size();
        List<HashMap<String, Object>> temp = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < count; i++) {
            HashMap<String, Object> m = new HashMap<String, Object>();
            TreeNode subNode = replyNodes.getTreeNode(i);
            String userName = subNode.getSubNodes().getTreeNode("reuName");
            if (userName == null)//没有 reuName 时用 uName
                userName = subNode.getSubNodes().getTreeNode("uName");
            // 用户头像
            String userIconUrl = subNode.getSubNodes().getTreeNode("rephoto");
            if (userIconUrl == null)
                userIconUrl = subNode.getSubNodes().getTreeNode("photo");

            String creatTime = subNode.getSubNodes().getTreeNode("reTime");
            String replyListContent = subNode.getSubNodes().getTreeNode(
                    "reContent");
            String lastReplyId = subNode.getSubNodes().getTreeNode("reId");
            // The poster id falls back from reuId to uId, the same way name and photo fall back.
            String reuId = subNode.getSubNodes().getTreeNode("reuId");
            if (reuId == null)
            	reuId = subNode.getSubNodes().getTreeNode("uId");
            String floor = subNode.getSubNodes().getTreeNode("floor");

            String gradeName = subNode.getSubNodes().getTreeNode("gradeName");
            String proveCount = subNode.getSubNodes().getTreeNode("proveCount");
            TreeNode replyChildNode = subNode.getSubNodes().returnTreeNode(
                    "childReplyList");
            String childReplyListSize = subNode.getSubNodes().getTreeNode(
                    "childReplyListSize");
            // Child replies are attached only when the node exists and has entries. The count
            // shown comes separately from childReplyListSize, not from the size of this list.
            if (replyChildNode != null) {
                TreeNodes replyChildNodes = replyChildNode.getSubNodes();
                int replyChildNodesSize = replyChildNodes.size();
                if (replyChildNodes != null && replyChildNodesSize > 0) {
                    // 楼中楼

                    List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();

                    for (int j = 0; j < replyChildNodesSize; j++) {

                        TreeNode reChildNode = replyChildNodes.getTreeNode(j);

                        String reChildName = reChildNode.getSubNodes()
                                .getTreeNode("uName");
                        // Child rows use the lowercase key "uid", unlike the top-level "reuId" and
                        // "uId" keys.
                        String uid = reChildNode.getSubNodes().getTreeNode("uid");
                        String reChildTime = reChildNode.getSubNodes()
                                .getTreeNode("childreply_time");

                        try {
                            // Child reply times use the 24-hour "yyyy-MM-dd HH:mm" pattern, as
                            // InfoChangeReplyAdapter does. If parsing fails, the raw string is kept.
                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd HH:mm");
                            reChildTime = Common.getTimeState(sdf.parse(
                                    reChildTime).getTime());
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        String reChildContent = reChildNode.getSubNodes()
                                .getTreeNode("content");
                        String reChildLocation = reChildNode.getSubNodes()
                                .getTreeNode("childlocation");

                        HashMap<String, Object> childReply = new HashMap<String, Object>();
                        childReply.put("childreply_time", reChildTime);
                        childReply.put("uName", reChildName);
                        childReply.put("childlocation", reChildLocation);
                        childReply.put("content", reChildContent);
                        childReply.put("uid", uid);

                        tempList.add(childReply);
                    }

                    m.put("replyChildList", tempList);
                }
            }
            String reLocation = subNode.getSubNodes().getTreeNode("reLocation");
            // With count 10, node 9 sets the cursors. Integer.valueOf here and for floor requires
            // numeric reId and floor values.
            if (i == (count - 1)) {
                mLastReplyId = lastReplyId;
                this.replyId = lastReplyId;
            }

            // mFirstReplyId is only raised, never lowered, so a larger value set after a local
            // reply survives when later pages arrive.
            if (i == 0) {
                int tmpId = Integer.valueOf(lastReplyId) + 1;
                if (tmpId > Integer.valueOf(mFirstReplyId))
                    mFirstReplyId = String.valueOf(tmpId);
                mFirstFloor = Integer.valueOf(floor);
            }
            m.put("replyId", lastReplyId);
            m.put("childReplyListSize", childReplyListSize);
            m.put("proveCount", proveCount);
            m.put("userName", userName);
            m.put("userIconUrl", userIconUrl);
            m.put("replyCreateTime", creatTime);
            m.put("replyContent", replyListContent);
            m.put("floor", floor);
            m.put("reuId", reuId);
            m.put("infoChangeGradeName", gradeName);
            m.put("reLocation", reLocation);
            temp.add(m);
        }
        replyList.addAll(temp);
        // replyCount comes from the detail answer and must be numeric. For example, 10 loaded rows
        // of 25 shows 更多. This code shows the view but never hides it.
        if (replyList.size() < Integer.parseInt(replyCount)) {
            tvMore.setVisibility(View.VISIBLE);
			tvMore.setText("更多");
		}
        icrAdapter.notifyDataSetChanged();
    }

    /**
     * The field is nulled after dismissing, so the reply button's showing-check lets the next
     * submit through.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back_iv:
            finish();// 返回
            break;
        
        // Likes the post itself, using type 6, postId and the device IMEI. The answer comes back
        // as proveSubmit_M.
        case R.id.ll_prove: {//点赞
        	String imei=Common.getLocalImei(InfoChangeDetailActivity.this);
			int type = 6;//主题类型
			DataWrap data = new DataWrap("proveSubmit", type+"",postId, imei);
			data.setOnMessageHandlerListener(this);
			data.obtain(proveSubmit_M);
			break;
        }

        case R.id.reply_btn:
			// A dialog that is still showing means a reply is in flight, so a second tap is
			// ignored.
			if (progressDialog != null && progressDialog.isShowing()) {
				break;
			}
			// A logged-out user is sent to the login screen and nothing is sent.
			if(!Common.isLogin(InfoChangeDetailActivity.this)){
				Intent intent = new Intent();
				intent.setClass(InfoChangeDetailActivity.this, ThirdLoginActivity.class);
				startActivity(intent);
				break;
			}
			// User id and name are re-read here because the user may have logged in after
			// onCreate. The zoneReply answer puts them into the locally built row.
			uId = PreferencesUtils.getPreferenString(InfoChangeDetailActivity.this,
					"userId", "0");
			uName = PreferencesUtils.getPreferenString(
					InfoChangeDetailActivity.this, "userName", "");

			replyContent = replyContentView.getText().toString();
			if (Common.isBlank(replyContent)) {
				Toast.makeText(InfoChangeDetailActivity.this, "回复内容不能为空!",
						Toast.LENGTH_SHORT).show();
				break;
			} 
			 else if (mIsChildReply) {
				if(Common.isBlank(mParentReplyId)){
					Toast.makeText(InfoChangeDetailActivity.this, "找不到上级回复信息!",
							Toast.LENGTH_SHORT).show();
					break;
				}
				else {
					DataWrap data = new DataWrap("zoneChildReply", uId,
							mParentReplyId, replyContent, Common.address,Common.getLocalImei(InfoChangeDetailActivity.this), "0");
					data.setOnMessageHandlerListener(this);
					data.obtain(zoneReplyChild);
				}
			} 
			else {
                if (Common.isBlank(postId)) {
                    Toast.makeText(InfoChangeDetailActivity.this, "找不到相关交流区信息!",
                            Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    DataWrap data = new DataWrap("zoneReply", uId, postId,
                            replyContent, Common.address,Common.getLocalImei(InfoChangeDetailActivity.this), "0");
                    data.setOnMessageHandlerListener(this);
                    data.obtain(zoneReply);
                }
            }
            // The dialog appears only after a request has started; every early exit breaks out
            // before this line.
            showProgressDialog();

            break;
        // Tapping the login bar either opens the login screen or, when the user is already logged
        // in, swaps the login bar for the reply bar.
        case R.id.Loginll:
            if(!Common.isLogin(InfoChangeDetailActivity.this)){
                Intent intent = new Intent();
                intent.setClass(InfoChangeDetailActivity.this, ThirdLoginActivity.class);
                startActivity(intent);
            }else {
            replyll.setVisibility(View.VISIBLE);
            Loginll.setVisibility(View.GONE);
            }
            break;
        default:// 其它
            break;
        }
    }

    /**
     * Builds a new title-less dialog each time. Back can cancel it, but a touch outside cannot.
     */
    private void showProgressDialog() {
        progressDialog = new ProgressDialog(InfoChangeDetailActivity.this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("正在评论...");
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * 处理评论楼中楼消息
     * 
     * @param requestId
     */
    private void handlerZoneChildReplyMsg(int requestId) {
        Toast.makeText(this, "评论成功!", Toast.LENGTH_SHORT).show();
        Tools.hideSoftKeyBoard(replyContentView);

        mIsChildReply = false;
        replyContent = "";
        replyContentView.setText(replyContent);
        replyContentView.setText("");
        replyContentView.setHint("没事写两句");
        
        mIsChildReply=false;
        // Passing mFirstReplyId makes loadMoreData take the zoneReloadReplyList path, which clears
        // replyList and refills it, so the new child reply appears under its parent.
        loadMoreData(mFirstReplyId);

        dismissProgressDialog();
    }

    /**
     * Attached to info_scrollview. On finger lift it hides the keyboard, empties the box and
     * leaves child-reply mode, which drops any reply in progress. Returning false lets the scroll
     * view still scroll.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            Tools.hideSoftKeyBoard(v);
            replyContentView.setText(""); // 清空回复输入框
            replyContentView.setHint("没事写两句");
            mIsChildReply = false;

            break;
        }
        return false;
    }

    /**
     * Order matters: replyListView and inflater must exist before addFooter, and loadData runs
     * last, once postId, uId and every view are set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info_change_detail);

        inflater = this.getLayoutInflater();
        backIV = (ImageView) findViewById(R.id.back_iv);
        backIV.setOnClickListener(this);
        titleTV = (TextView) findViewById(R.id.title_tv);
        titleTV.setText("详细信息");

        mPageName = "圈子详细";
		PushAgent.getInstance(this).onAppStart();

        mainProve = (LinearLayout) findViewById(R.id.ll_prove);
        mainProve.setOnClickListener(this);
        replyll = (LinearLayout) findViewById(R.id.replyll);
        Loginll = (LinearLayout) findViewById(R.id.Loginll);

        Loginll.setOnClickListener(this);
        // Only logged-in users see the reply bar; everyone else sees the login bar.
        if(!Common.isLogin(InfoChangeDetailActivity.this)){
            replyll.setVisibility((View.GONE));
            Loginll.setVisibility(View.VISIBLE);
        }else{
            replyll.setVisibility(View.VISIBLE);
            Loginll.setVisibility(View.GONE);
        }
        tvMore = (TextView) findViewById(R.id.tvMore);
        llMore = (LinearLayout) findViewById(R.id.llMore);
		// 更多 loads the page after replyId unless the last page came back empty.
		llMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isLastRow)
				loadMoreData();
			}
		});
		infoChangeTitleView = (TextView) findViewById(R.id.info_change_title);
		createTimeView = (TextView) findViewById(R.id.create_time);
		infoChangeContentView = (TextView) findViewById(R.id.info_change_content);
		userIconView = (ImageView) findViewById(R.id.user_icon);
		userNameView = (TextView) findViewById(R.id.user_name);
		gradeNameView = (TextView) findViewById(R.id.grade_name);
		likeNumView = (TextView) findViewById(R.id.like_num);
		readNumView = (TextView) findViewById(R.id.read_num);
		talkNumView = (TextView) findViewById(R.id.talk_num);
		intent = getIntent();
		itemMap = (HashMap<String, Object>) intent.getSerializableExtra("infoItem");
		uId = PreferencesUtils.getPreferenString(InfoChangeDetailActivity.this,
				"userId", "0");
		uName = PreferencesUtils.getPreferenString(
				InfoChangeDetailActivity.this, "userName", "");
		// The list item must carry a numeric infoChangeLikeNum, and also userId,
		// infoChangeGradeName, userIconUrl and infoChangePostId, because each is read with
		// toString.
		proNum = Integer.parseInt(itemMap.get("infoChangeLikeNum").toString());
		
		mId = itemMap.get("userId").toString();
		if (mId == null) {
			mId = "0";
		}
		itemMap.get("userName").toString();
		String gradeName = itemMap.get("infoChangeGradeName").toString();
		gradeNameView.setText("等级：" + gradeName);
		// 用户名称
		Object obj = itemMap.get("userName");
		String uName = "";
		if (obj != null) {
			uName = obj.toString();
		}

		// Author label: with no location and no name it is 普通网友; with only location "X" it is
		// "X网友"; with name "A" and location "X" it is "A[X]".
		obj = itemMap.get("reLocation");
		if (Common.isBlank(obj)) {
			if (Common.isBlank(uName)) {
				userNameView.setText("普通网友");
			} else {
				userNameView.setText(uName);
			}
		} else {
			String location = obj.toString(); 
			if (Common.isBlank(uName)) {
				userNameView.setText(location+"网友");
			} else {
				userNameView.setText(uName+"["+location+"]");
			}
		}

		userIconUrl = itemMap.get("userIconUrl").toString();
		// The avatar is fetched on a worker thread and handed to handler as a view-to-bitmap map
		// under infoChangeIconH. Nothing is posted when the URL is blank or the download fails.
		Thread uThred = new Thread() {
			@Override
			public void run() {
				if (!Common.isBlank(userIconUrl)) {
					Bitmap bitmap = Common.getHttpBitmap(userIconUrl);
					HashMap<ImageView, Bitmap> map = new HashMap<ImageView, Bitmap>();
					map.put(userIconView, bitmap);
					if (bitmap != null) {
						handler.sendMessage(handler.obtainMessage(infoChangeIconH, map));
					}
				}
			}
		};
		uThred.start();

		LinearLayout userInfoView = (LinearLayout) findViewById(R.id.user_info);
		userInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userId = itemMap.get("userId").toString();
				String userLogo = (String) itemMap.get("userIconUrl");
				String userName=itemMap.get("userName").toString();
				// A userId of "0" marks an author who was not logged in, so no profile page can be
				// opened.
				if (userId == null || userId.equals("0")) {
					Toast.makeText(InfoChangeDetailActivity.this, "该用户未登录无法取得信息", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(InfoChangeDetailActivity.this, UserCenterActivity.class);
					intent.putExtra("userId",userId);
					intent.putExtra("userName", userName);
					intent.putExtra("userLogo",userLogo);// 用户头像

					startActivity(intent);
				}
			}
		});

		postId = itemMap.get("infoChangePostId").toString();
		picArea = (GridView) findViewById(R.id.pic_area_grid);
		picArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every picture URL goes to the viewer, not only the tapped one, so the viewer can
				// page between them starting at position.
				ArrayList<String> imgsUrl = new ArrayList<String>();
				int size = picList.size();
				for (int i = 0; i < size; i++) {
					imgsUrl.add(picList.get(i).get("infoPicAreaName").toString());
				}
				Intent intent = new Intent();
				intent.putStringArrayListExtra("infos", imgsUrl);
				intent.setClass(InfoChangeDetailActivity.this, ImageShowActivity.class);
				intent.putExtra("selectedIndex", position);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		// picList is created after the click listener is set. The listener reads it only when a
		// picture is tapped, and by then it exists.
		picList = new ArrayList<HashMap<String, Object>>();
		paAdapter = new PicAreaAdapter(this, picList);
		paAdapter.setIsScalePic(true);
		picArea.setAdapter(paAdapter);

		replyListView = (ListView) findViewById(R.id.reply_list);

		replyBtn = (Button) findViewById(R.id.reply_btn);
		replyContentView = (EditText) findViewById(R.id.reply_content);
		replyContentView.setHint("没事写两句");
		sv = (ScrollView) findViewById(R.id.info_scrollview);
		// This listener is replaced further down, because findViewById returns the same
		// info_scrollview. Only the activity's onTouch handler stays in effect.
		sv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				replyContentView.setText("");
				replyContentView.setHint("没事写两句");
				 mIsChildReply=false;
				return false;
			}
		});
		replyBtn.setOnClickListener(this);
		replyList = new ArrayList<HashMap<String, Object>>();
		// The footer is added before setAdapter and shows the loading animation for the first
		// detail request. footView is then non-null, so loadData does not add a second footer.
		addFooter();

		icrAdapter = new InfoChangeReplyAdapter(this, replyList, mId);
		icrAdapter
				.setReplyClickListener(new InfoChangeReplyAdapter.ReplyClickListener() {
					@Override
					public void onReplyClick(String id, String uName) {
						// Child-reply mode and the parent id are set before the login check. After
						// logging in, the next send still targets this reply unless a touch on the
						// scroll view resets the mode first.
						mIsChildReply = true;
						mParentReplyId = id;
						replyContentView.requestFocus();
						if(uName==null||uName.length()==0)
							uName="普通网友";
						
						if(!Common.isLogin(InfoChangeDetailActivity.this)){
							Intent intent = new Intent();
							intent.setClass(InfoChangeDetailActivity.this,
									ThirdLoginActivity.class);
							startActivity(intent);
						}else{
							replyContentView.setHint("回复" + uName);
							Tools.showSoftKeyboard(replyContentView);
						}
					}
				});
		replyListView.setAdapter(icrAdapter);
		replyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});


		/**
		 * 设置窗口背景
		 */
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bgcolor));

		infoScrollview = (ScrollViewExt) findViewById(R.id.info_scrollview);
		infoScrollview.setOnTouchListener(InfoChangeDetailActivity.this);
		infoScrollview.setScrollViewListener(new ScrollViewExt.ScrollViewListener() {
			@Override
			public void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy) {
				// diff == 0 means the last child is scrolled exactly to the bottom. footView ==
				// null means no request is in flight, so no duplicate loads are started.
				// mLastReplyId, the cursor, is set once the detail has brought its replies.
				View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView
                        .getScrollY()));

                if (diff == 0 && footView == null && !isLastRow && mLastReplyId != null) {
                    loadMoreData(mLastReplyId);
                }
            }
        });
        loadData();
    }

    /**
     * 获取帖子详情及回复列表数据
     */
    private void loadData() {
        // Requests the post detail together with its first reply page; the answer arrives as
        // zoneDetail.
        if (footView == null)
            addFooter();
        DataWrap data = new DataWrap("zonePostDetail", uId, postId);
        data.setOnMessageHandlerListener(this);
        data.obtain(zoneDetail);
    }

    /**
     * 获取提醒帖子的回复列表数据 即点击“更多”时加载更多数据
     */
    private void loadMoreData() {
        if (footView == null)
            addFooter();
        // Continues from replyId, the last reply of the latest page; the answer is appended as
        // zoneReplyList.
        DataWrap data = new DataWrap("zoneReplyList", postId, replyId);
        data.setOnMessageHandlerListener(this);
        data.obtain(zoneReplyList);
    }

    /**
     * 以给定的回复id获取提醒帖子的回复列表数据
     * 
     * @param lastId
     * 
     */
    private void loadMoreData(String lastId) {
        // Shared by scroll loading, which passes mLastReplyId, and the child-reply refresh, which
        // passes mFirstReplyId. The cursor value decides whether the answer is appended or
        // replaces the list.
        if (footView == null)
            addFooter();
        DataWrap data = new DataWrap("zoneReplyList", postId, lastId);
        data.setOnMessageHandlerListener(this);
		// 传入mFirstReplyId时重新加载整个回复列表
		if (lastId.equals(mFirstReplyId))
        	data.obtain(zoneReloadReplyList);
		else
        	data.obtain(zoneReplyList);
    }

    private void addFooter() {
        // A fresh footer is inflated each time. Its animation drawable is kept in
        // animationDrawable so that removeFooter can stop it.
        footView = inflater.inflate(R.layout.list_footview, null);
        animationIV = (ImageView) footView.findViewById(R.id.load_iv);
        animationIV.setImageResource(R.drawable.loading_anim);
        animationDrawable = (AnimationDrawable) animationIV.getDrawable();
        animationDrawable.start();
        replyListView.addFooterView(footView);
    }

    private void removeFooter() {
        // Stopping the animation, removing the footer and nulling footView re-enables scroll
        // loading and callBack.
        animationDrawable.stop();
        replyListView.removeFooterView(footView);
        footView = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page statistics come in pairs: onPageEnd here matches onPageStart in onResume under the
        // same mPageName.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }
    
    /**
     * Loaded on each new like and played on tv_one.
     */
    private Animation animation;
    {
    	
    	
    	// The instance initializer runs when the activity object is built, before onCreate, so
    	// handler exists before any worker thread posts to it. A Handler with no argument binds to
    	// the looper of the thread that creates it.
    	handler = new Handler() {// 完成图片信息的刷新
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Object obj;
                switch (msg.what) {
                case picUpdate:
                    obj = msg.obj;
                    HashMap<String, Object> map = (HashMap<String, Object>) obj;
                    // index is the slot the placeholder took before the thread started. The whole
                    // map replaces it, and infoPicAreaName still holds the big URL.
                    int index = (Integer) map.get("index");
                    picList.set(index, map);
                    if (paAdapter.getCount() == 1) {
                        picArea.setNumColumns(1);
                    } else {
                        picArea.setNumColumns(3);
                    }
                    paAdapter.notifyDataSetChanged();

                    break;
                case infoChangeIconH:
                    obj = msg.obj;
                    HashMap<ImageView, Bitmap> datmap = (HashMap<ImageView, Bitmap>) obj;
                    // The map sent from onCreate holds one entry: the avatar view and its bitmap.
                    Iterator<Map.Entry<ImageView, Bitmap>> it = datmap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<ImageView, Bitmap> entry = it.next();
                        ImageView imgView = entry.getKey();
                        Bitmap bitmap = entry.getValue();
                        imgView.setImageBitmap(bitmap);
                        imgView.postInvalidate();
                    }
                    break;
                default:
                    break;
                }
            }
        };
        
        // Loads the next page only when no request is in flight and the end has not been reached,
        // the same guard that scroll loading uses.
        callBack = new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute() {
				if (footView == null&&!isLastRow) {
					loadMoreData();
				}
			}
		};
    	
    }
    /**
     * Assigned in the initializer block above. This declaration has no initializer of its own, so
     * it does not overwrite that value.
     */
    private AutoLoadListener.AutoLoadCallBack callBack;
   
}
