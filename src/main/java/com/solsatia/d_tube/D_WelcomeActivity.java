/*
 * Shows the splash screen, counts app launches, starts analytics, then fetches a JSON config from
 * the backend with OkHttp and stores it on D_App as a FreeMusic object before opening
 * MainActivity. Two paths lead to goMain. One is the network callback, after success or failure.
 * The other is a Timer that ticks once a second and gives up on the eighth tick. goMain is
 * synchronized and checks isFinishing, so whichever path arrives first starts MainActivity, and
 * the later one only cancels the timer again.
 */
package com.solsatia.d_tube;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.solsatia.d_feedback.D_FeedbackDialogFragment;
import com.solsatia.d_feedback.FreeMusic;
import com.solsatia.d_feedback.VideoDownload;
import com.solsatia.d_tube.util.Constants;
import com.solsatia.dao.Preferences;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import encrypt.pck.JiaMiEncrypted;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class D_WelcomeActivity extends AppCompatActivity {

    /**
     * Drives the fallback navigation; goMain cancels it, so after the first navigation no further
     * ticks run.
     */
    Timer timer;
    /**
     * Only the timer's background thread changes this, once per tick.
     */
    int tickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_activity_welcome);

        // Launch counter kept in Preferences: the first launch stores 1, the second 2, and so on.
        int index = Preferences.getIns(this).getIndex()+1;
        Preferences.getIns(this).putIndex(index);
        // From the second launch on, the feedback dialog is switched off; on the first launch it
        // is left alone.
        if (index > 1){
            D_FeedbackDialogFragment.neverShowFeedbackDialog(this);
        }

        initUmeng();
        timer = new Timer();

        // Fallback: go to the main screen after about 8 seconds if the backend hasn't answered
        TimerTask fallbackTask = new TimerTask() {
            @Override
            public void run() {
                // The first run is at 50 ms and then every 1000 ms, so tickCount reaches 8 at
                // about 50 + 7 × 1000 = 7050 ms, and goMain is called exactly once from here.
                tickCount++;
                if (tickCount == 8)
                    goMain();
            }
        };
        timer.schedule(fallbackTask, 50,1000);


        // Runs in parallel with the timer, and the first of the two to reach goMain decides when
        // the screen closes.
        getBackend();
    }

    public void getBackend(){

        final Request request = new Request.Builder()
                .url(JiaMiEncrypted.configBaseUrl)
                .build();
        // enqueue runs the callbacks on an OkHttp worker thread, not the UI thread.
        Constants.getOkhttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure no config is stored, and the app goes on without it.
                goMain();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();

                try {
                    // Every getX call below without its own try is required. A missing or mistyped
                    // field throws JSONException, which skips setFreeMusic, so a partial config is
                    // never published.
                    JSONObject jsonObject = new JSONObject(string);
                    FreeMusic freeMusic = new FreeMusic();
                    freeMusic.setJMD(jsonObject.getBoolean("isJMD"));
                    freeMusic.setForcedUpdate(jsonObject.getBoolean("forcedUpdate"));
                    freeMusic.setPopupProbability(jsonObject.getInt("popupProbability"));
                    freeMusic.setPromotionHtml(jsonObject.getString("promotionHtml"));
                    freeMusic.setPromotionID(jsonObject.getString("promotionID"));
                    freeMusic.setShowAD(jsonObject.getBoolean("showAD"));
                    freeMusic.setShowUpdate(jsonObject.getBoolean("showUpdate"));
                    freeMusic.setTubeDownload(jsonObject.getBoolean("tubeDownload"));
                    freeMusic.setVersionJMD(jsonObject.getString("VersionJMD"));
                    // TubeEngine arrives as an int and is stored as text, so 2 becomes "2".
                    freeMusic.setTubeEngine(jsonObject.getInt("TubeEngine")+"");
                    // strategyAD is optional; if it is absent or not an int, the FreeMusic default
                    // stays.
                    try {
                        freeMusic.setStrategyAD(jsonObject.getInt("strategyAD"));
                    }catch (Exception e){
                    }
                    // Singer and song lists are optional, each on its own. A bad entry stops that
                    // loop, but the names added before it are kept.
                    try {
                        JSONArray singernames = jsonObject.getJSONArray("singer");
                        for (int i=0;i<singernames.length();i++){
                            JSONObject item = singernames.getJSONObject(i);
                            freeMusic.addSingerNames(item.getString("name"));
                        }
                    }catch (Exception e){
                    }
                    try {
                        JSONArray songnames = jsonObject.getJSONArray("song");
                        for (int i=0;i<songnames.length();i++){
                            JSONObject item = songnames.getJSONObject(i);
                            freeMusic.addSongNames(item.getString("name"));
                        }
                    }catch (Exception e){
                    }

                    D_App.setFreeMusic(freeMusic);


                }catch (JSONException e){
                    e.printStackTrace();
                }


                // Reached after the parse attempt, whether or not it succeeded, so a bad body
                // still leaves the splash screen.
                goMain();
            }
        });
    }

    /**
     * Both the timer and the network callback call this, one at a time. The isFinishing check
     * stops a second MainActivity from starting once finish() has run. The timer stops on the
     * first call, also when the screen was closed before.
     */
    private synchronized void goMain() {
        timer.cancel();
        if (isFinishing()) return;
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initUmeng() {
        // Registers analytics with the channel "GooglePLay", the phone device type and no push
        // secret.
        UMConfigure.init(getApplicationContext(),"YOUR_UMENG_APP_KEY"
                ,"GooglePLay", UMConfigure.DEVICE_TYPE_PHONE,null);
    }

    private void initBmob() {
        //Bmob切换服务器
        Bmob.resetDomain("http://open-vip.bmob.cn/8/");
        // 初始化 SDK
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
    }

    private void queryBmobData() {
        // 查询单条数据
        BmobQuery<VideoDownload> query = new BmobQuery<>();
        // Fetches one VideoDownload by object id and then opens MainActivity, whether the query
        // succeeded or failed.
        query.getObject("QC0kbLLN", new QueryListener<VideoDownload>() {
            @Override
            public void done(VideoDownload videoDownload, BmobException e) {

                if(e==null){
                    Log.e("Bmob数据查询","查询成功");
                } else {
                    Log.e("Bmob数据查询","查询失败：" + e.getMessage());
                }

                startActivity(new Intent(D_WelcomeActivity.this, MainActivity.class));
                finish();
                timer.cancel();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics SDK can measure how long the screen is shown.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
