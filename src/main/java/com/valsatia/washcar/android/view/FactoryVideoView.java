/*
 * Shows a factory's camera snapshot, its name and two tip lines, and plays the camera stream
 * through MPlayer on a SurfaceView when the play button is tapped. Callers give factory data with
 * setFactoryData, then a camera map with reloadVideoData, which shows the stored snapshot and asks
 * the server for a fresh one. setFactoryDescData only uses an entry's texts when its factory id
 * matches the id from setFactoryData. Two flags, isReloaded and isMinTimed, are shared by the
 * click handler, the HTTP callbacks and a one-second timer; they let a capture request go out only
 * when none is pending and the spinner has turned at least one second. When the player reports
 * completion, the snapshot fades out and the play button is hidden.
 */
package com.valsatia.washcar.android.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsatia.washcar.android.R;
import com.valsatia.washcar.android.okhttp.OkHttpUtils;
import com.valsatia.washcar.android.okhttp.callback.StringCallback;
import com.valsatia.washcar.android.utils.AppUtil;
import com.valsatia.washcar.android.utils.DebugUtil;
import com.valsatia.washcar.android.utils.JsonToMap;
import com.valsatia.washcar.android.view.player.MPlayer;
import com.valsatia.washcar.android.view.player.MPlayerException;
import com.valsatia.washcar.android.view.player.MinimalDisplay;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 视频显示视图
 *
 */
public class FactoryVideoView extends RelativeLayout implements View.OnClickListener, MPlayer.CompleteCallBackListener {

    //MPlayer的视图内容
    public SurfaceView mPlayerView;
    public MPlayer player;
    public MinimalDisplay display;
    private Context mContext;

    private MyImageView iv_video_image;
    private TextView tv_video_name, tv_video_tip1, tv_video_tip2;
    private RelativeLayout ll_video_button, ll_video_cancel, rl_reload_btn;
    /**
     * data_map holds the factory fields from setFactoryData and video_map the camera fields from
     * reloadVideoData; both start empty, so lookups made before those calls read an empty map.
     */
    private Map<String, Object> data_map = new HashMap<>();
    private Map<String, Object> video_map = new HashMap<>();
    private VideoCallBackListener callBackListener;

    //是否正在刷新图片
    private Boolean isReloaded = false;
    //最短转动时间是否已到
    private Boolean isMinTimed = true;

    //WashCar视频监听接口内容
    public interface VideoCallBackListener{
        void showedVideoPlayWithUrl(String url, int type);
    }
    //set设置监听内容
    public void setCallBackListener(VideoCallBackListener callBackListener) {
        this.callBackListener = callBackListener;
    }

    public FactoryVideoView(Context context) {
        this(context, null);
    }

    public FactoryVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FactoryVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mContext = context;
        // Inflated with attachToRoot true, so the findViewById calls below find the layout's
        // children directly on this view.
        LayoutInflater.from(context).inflate(R.layout.basic_video_layout, this, true);
        iv_video_image = findViewById(R.id.iv_video_image);
        tv_video_name = findViewById(R.id.tv_video_name);
        tv_video_tip1 = findViewById(R.id.tv_video_tip1);
        tv_video_tip2 = findViewById(R.id.tv_video_tip2);

        ll_video_cancel = findViewById(R.id.ll_video_cancel);
        rl_reload_btn = findViewById(R.id.rl_reload_btn);
        ll_video_button = findViewById(R.id.ll_video_button);

        //设置点击监听
        ll_video_button.setOnClickListener(this);
        iv_video_image.setOnClickListener(this);
        rl_reload_btn.setOnClickListener(this);
        // Must run after inflation because initPlayer looks up the SurfaceView from the inflated
        // layout.
        initPlayer();
    }

    private void initPlayer() {
        mPlayerView = findViewById(R.id.mPlayerView);
        display = new MinimalDisplay(mPlayerView);

        //初始化MPlay内容
        player = new MPlayer(mContext);
        player.setCallBackListener(this);
        // Registering this view as listener routes the player's completion event to
        // onVideoComplete.
        player.setDisplay(display);

        //视频最上层显示
        mPlayerView.setZOrderOnTop(true);
        //视频显示在顶部
        mPlayerView.setZOrderMediaOverlay(true);
    }

    //设置基本工厂内容
    public void setFactoryData(Map<String, Object> factory_map){
        // Stores the reference; setFactoryDescData later reads f_id from it to decide which tips
        // to show.
        data_map = factory_map;
        tv_video_name.setText(AppUtil.getMapKey(factory_map, "f_name"));
    }

    //加载视频数据内容
    public void reloadVideoData(Map<String, Object> map, int entrance_type){
        //视频内容
        video_map = map;
        //显示内容
        String f_camera1_image = AppUtil.getMapKey(map, "f_camera1_image");

        // The snapshot URL is used only when it is neither null nor empty.
        if(f_camera1_image != null && !"".equals(f_camera1_image)){
            //显示图片内容,按图片比例调整边界
            iv_video_image.setAdjustViewBounds(true);
            iv_video_image.setImageURL(f_camera1_image);
        }else{
            iv_video_image.setImageURL("");
        }

        //设置默认底色内容
        mPlayerView.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkcolor));

        //显示信息内容
        mPlayerView.setVisibility(View.VISIBLE);

        //变更刷新内容界面
        isReloaded = false;

        // Clearing isReloaded lets this refresh go ahead even if an earlier request is still
        // pending, but it still does nothing if the last spin began under a second ago, since
        // isMinTimed is then false.
        reloadCameraPhoto();
    }

    //点击刷新效果设置图片内容
    public void reloadCameraPhoto(){

        // Ignores taps while a capture request is outstanding.
        if(isReloaded){
            return;
        }

        if(isMinTimed){
            // isReloaded is cleared by the request callbacks, by reloadVideoData, or below when
            // there is no camera link and so no request is sent.
            isReloaded = true;
            // Opens the one-second minimum spin; the timer posted in reloadAnimation sets it back
            // to true.
            isMinTimed = false;

            //开启旋转动画内容
            reloadAnimation();

            //获取相机信息内容
            String f_camera1_url = AppUtil.getMapKey(video_map, "f_camera1_url");
            //获取视频工厂信息内容
            String f_factory_id = AppUtil.getMapKey(video_map, "f_factory_id");
            String f_camera_type = AppUtil.getMapKey(video_map, "f_camera_type");
            //判断信息内容进行连接
            if(!"".equals(f_camera1_url)){

                //开始刷新内容设置
                StringBuffer strB = new StringBuffer();
                // The request uses the factory id and camera type; the camera URL only decides
                // whether a request is sent at all.
                strB.append("https://api.washcar.example/appservice/app/camera/captureByFactoryID");
                strB.append("?factoryId=");
                strB.append(f_factory_id);
                strB.append("&cameraTypes=");
                strB.append(f_camera_type);

                // Both callbacks clear isReloaded before stopAnimation, so the spinner stops at
                // once only if the one-second timer has already fired; otherwise the timer stops
                // it.
                OkHttpUtils.get().url(strB.toString()).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e) {
                        DebugUtil.debug(" e : " + e.getMessage());
                        isReloaded = false;
                        stopAnimation();
                    }

                    @Override
                    public void onResponse(String response) {
                        isReloaded = false;
                        stopAnimation();

                        Map<String, Object> map = (Map<String, Object>) JsonToMap.parseJsonString(response);
                        // Only the first entry's picUrl is shown; a failed result, an empty list
                        // or an empty picUrl keeps the current image.
                        if(AppUtil.getIsSucceed(map)){
                            List<Map<String, Object>> imgList = (List<Map<String, Object>>) map.get("data");
                            if(imgList != null && imgList.size() > 0){
                                String picUrl = AppUtil.getMapKey(imgList.get(0), "picUrl");
                                if(!"".equals(picUrl)){
                                    //加载图片内容
                                    iv_video_image.setImageURL(picUrl);
                                }
                            }
                        }
                    }
                });
            }else{
                isReloaded = false;
            }
        }
    }

    /**
     * 设置旋转动画
     */
    private void reloadAnimation(){
        //设置刷新图标一直转动
        Animation circle_anim = AnimationUtils.loadAnimation(mContext, R.anim.anim_round_rotate);  //设置动画
        // A linear interpolator makes the loaded rotation turn at constant speed instead of
        // easing.
        LinearInterpolator interpolator = new LinearInterpolator();  //设置匀速旋转
        circle_anim.setInterpolator(interpolator);
        if (circle_anim != null) {
            //对图片执行动画操作
            rl_reload_btn.startAnimation(circle_anim);  //开始动画
        }
        //1秒钟后最短转动时间结束
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reopens refreshing after one second and stops the spinner unless a request is
                // still pending.
                isMinTimed = true;
                stopAnimation();
            }
        }, 1000);
    }

    /**
     * 关闭旋转动画
     */
    private void stopAnimation(){
        // The animation stops only when both the timer and the request are done, whichever
        // finishes last. For example, a response at 300 ms leaves the icon spinning until the
        // timer at 1000 ms, and a response at 2500 ms keeps it spinning until then.
        if(isMinTimed && !isReloaded){
            rl_reload_btn.clearAnimation();
        }
    }

    //视频加载显示描述内容
    public void setFactoryDescData(Map<String, Object> entryMap){

        //获取当前工厂id内容
        int f_id = AppUtil.getMapKeyInteger(data_map, "f_id");
        // Default tips are shown when the stored factory id is 0 or differs from the entry's, so
        // one factory's descriptions never appear under another factory's name.
        int f_factory_id = AppUtil.getMapKeyInteger(entryMap, "f_factory_id");

        //判断内容进入信息
        if(f_id == 0 || f_id != f_factory_id){
            tv_video_tip1.setText("半小时免费停车");
            tv_video_tip2.setText("出入无忧");
            return;
        }

        //文本信息内容描述
        String f_desc_text1 = AppUtil.getMapKey(entryMap, "f_desc_text1");
        String f_desc_text2 = AppUtil.getMapKey(entryMap, "f_desc_text2");

        // Each tip falls back to its own default on its own, so one custom text can appear beside
        // one default.
        if(!"".equals(f_desc_text1)){
            tv_video_tip1.setText(f_desc_text1);
        }else{
            tv_video_tip1.setText("半小时免费停车");
        }

        if(!"".equals(f_desc_text2)){
            tv_video_tip2.setText(f_desc_text2);
        }else{
            tv_video_tip2.setText("出入无忧");
        }
    }

    //视频工厂隐藏
    public void hiddenFactoryVideo(){
        if (player != null) {
            //播放停止
            player.pause();
            // The player is paused and released, but the field still points to it.
            player.onDestroy();
        }
        // Hides the video surface and brings the snapshot back in its place.
        mPlayerView.setVisibility(View.GONE);
        iv_video_image.setVisibility(View.VISIBLE);
    }

    /**
     * 以渐隐动画隐藏指定视图
     *
     * @param view     要操作的View
     * @param duration 隐藏时执行的动画持续时间（ms）
     */
    public void setHideAnimation(final View view, int duration) {
        // A null view or a negative duration is ignored; a zero duration is allowed.
        if (null == view || duration < 0) {
            return;
        }

        // 透明度动画效果,从不透明到完全透明
        AlphaAnimation mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
        mHideAnimation.setDuration(duration);  // 设置动画持续时间（ms）
        // Keeps the view transparent once the fade ends, until the end callback hides it and
        // restores full opacity.
        mHideAnimation.setFillAfter(true);
        // 动画监听器
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 将View隐藏，并将透明度再次置为1.0 不然下次调用View的显示会影响到
                view.setVisibility(View.GONE);
                view.setAlpha(1f);
            }
        });

        view.startAnimation(mHideAnimation);
    }

    @Override
    public void onVideoComplete() {
        // Drops the default background set in reloadVideoData so the playing video is no longer
        // covered by it.
        mPlayerView.setBackgroundDrawable(null);

        //设置图片隐藏
        setHideAnimation(iv_video_image, 500);

        //隐藏全屏播放按钮
        ll_video_button.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Tapping the snapshot or the refresh icon both run the same throttled refresh.
        switch (v.getId()){
            case R.id.iv_video_image :
                // 重新加载刷新视频图片内容
                reloadCameraPhoto();
                break;

            case R.id.rl_reload_btn :
                // 重新加载刷新视频图片内容
                reloadCameraPhoto();
                break;

            case R.id.ll_video_button :
                String f_camera1_url = AppUtil.getMapKey(video_map, "f_camera1_url");
                // Only a null URL is skipped; any other value, including an empty one, goes to
                // setSource. An MPlayerException is printed and not rethrown.
                if(f_camera1_url != null){
                    //播放视频
                    try {
                        player.setSource(f_camera1_url);
                        player.play();
                    } catch (MPlayerException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }
}
