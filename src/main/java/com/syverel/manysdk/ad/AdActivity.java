/*
 * Shows a downloaded image ad in a dialog when the activity is created. onCreate calls playAds,
 * which asks RequestAPI for ad data. getAdListener then stores the image path, jump address and
 * target package in SharedPreferences named after the image. If the image file is not already in
 * the app files directory, requestAndSaveImage downloads it first; displayAd then builds the
 * dialog from the stored values. The sharedPref and imageDir fields carry state between these
 * steps, and results reach the game through the AdsListener held by UIManager.
 */
package com.syverel.manysdk.ad;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.syverel.manysdk.R;
import com.syverel.manysdk.listener.AdsListener;
import com.syverel.manysdk.listener.GetAdListener;
import com.syverel.manysdk.model.AdInfo;
import com.syverel.manysdk.model.ErrorInfo;
import com.syverel.manysdk.network.BFHttpClient;
import com.syverel.manysdk.network.core.BFRequest;
import com.syverel.manysdk.network.core.BFRequestCallBack;
import com.syverel.manysdk.network.core.BFResponse;
import com.syverel.manysdk.request.RequestAPI;
import com.syverel.manysdk.ui.BaseActivity;
import com.syverel.manysdk.ui.UIManager;
import com.syverel.manysdk.utils.LogUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AdActivity extends BaseActivity {

    /**
     * Preferences for the current ad, set in getAdListener's onSuccess and read again by displayAd
     * once a download finishes; null until the first successful ad response.
     */
    SharedPreferences sharedPref;
    protected BFHttpClient bfHttpClient;
    ImageButton imageButton;
    /**
     * App files directory, set in playAds; every cached image path is built from it, so it must be
     * set before any ad response is handled.
     */
    File imageDir;
    /**
     * Last decoded download, kept only long enough to re-encode it into the local file.
     */
    private Bitmap mBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playAds("button");

    }

    /*
    * 根据展示类型请求并展示广告
    * @param
    * String showType: 广告展示类型，目前只处理 "button"
    * */

    public void playAds(String showType) {

        // Set here rather than in a field initializer because getFilesDir needs the activity's
        // context, which exists by onCreate but not while fields are initialised.
        imageDir = getFilesDir();
        // Any other showType does nothing: no request is made and no listener is called.
        if ("button".equals(showType)) {
            requestAndSaveFile();
        }

    }

    /*
    * 请求下一次要展示的广告数据，并保存到传入的 SharedPreferences 中
    * */
    private void refreshAd(final SharedPreferences sharedPref) {

        final SharedPreferences.Editor editor = sharedPref.edit();
        RequestAPI.getInstance().requestAd(new GetAdListener() {
            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtils.e("获取下一次广告数据失败");
            }

            @Override
            public void onSuccess(AdInfo info) {

                LogUtils.i("获取下一次广告数据成功");
                // The same URL always maps to the same file name, so an ad whose image was cached
                // earlier is found again without downloading.
                String imageName = toFileName(info.imageUrl);
                String imagePath = imageDir + "/" + imageName;
                String targetPackageName = info.packageName;
                String jumpAddress = info.jumpAddress;
                // The three keys are replaced together and written in a single commit.
                editor.remove("imagePath");
                editor.remove("jumpAddress");
                editor.remove("targetPackageName");
                editor.putString("imagePath", imagePath);
                editor.putString("jumpAddress", jumpAddress);
                editor.putString("targetPackageName", targetPackageName);
                editor.commit();
                editor.clear();

                try {
                    // Reads back the path just committed, so this tests whether the new ad's image
                    // is already on disk; isDisplay is false, so a download here only fills the
                    // cache and nothing is shown.
                    String tempPath = sharedPref.getString("imagePath", "");
                    if (("").equals(tempPath) || !imageExists(tempPath)) {
                        requestAndSaveImage(info.imageUrl, imagePath, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*
    * 判断本地是否已经保存了完整的广告数据，并且图片文件存在
    * */
    private boolean containsAd(SharedPreferences sharedPref) {

        return !("").equals(sharedPref.getString("imagePath", ""))
                && !("").equals(sharedPref.getString("jumpAddress", ""))
                && !("").equals(sharedPref.getString("targetPackageName", ""))
                && new File(sharedPref.getString("imagePath", "")).exists();
    }


    /*
    * 获取广告数据后保存到 SharedPreferences，图片已存在则直接展示，否则先下载图片
    * */
    GetAdListener getAdListener = new GetAdListener() {
        @Override
        public void onFailure(ErrorInfo errorInfo) {
            LogUtils.e("获取广告数据失败");
            // Only a failed data request is reported here; a failed image download is reported
            // from requestAndSaveImage.
            tellFailure();
        }

        @Override
        public void onSuccess(AdInfo info) {
            LogUtils.i("获取到的广告数据是：" + info.toString());
            String imageName = toFileName(info.imageUrl);
            String imagePath = imageDir + "/" + imageName;
            String targetPackageName = info.packageName;
            String jumpAddress = info.jumpAddress;
            // Each image name gets its own preferences file, and the field is replaced so that a
            // displayAd call after the download reads this ad's values.
            sharedPref = getSharedPreferences(imageName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("imagePath", imagePath);
            editor.putString("jumpAddress", jumpAddress);
            editor.putString("targetPackageName", targetPackageName);
            editor.commit();
            editor.clear();

            try {
                String tempPath = sharedPref.getString("imagePath", "");
                // An empty path or a missing file starts a download that shows the ad when it
                // completes; otherwise the cached image is shown at once.
                if (("").equals(tempPath) || !imageExists(tempPath)) {

                    requestAndSaveImage(info.imageUrl, imagePath, true);
                } else {
                    displayAd(sharedPref);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * The response is handled by getAdListener, which stores the ad and then downloads or shows
     * it.
     */
    public void requestAndSaveFile() {
        RequestAPI.getInstance().requestAd(getAdListener);
    }

    /*
    * 通过请求的url连接回去相应的图片内容，并且保存到指定的路径中去
    * String url
    * String imagePath
    * */
    public void requestAndSaveImage(final String url, final String imagePath, final boolean isDisplay) throws Exception {

        // The target file is created before the request, so the write below always has a file to
        // open; it is deleted again when the download or the write fails.
        final File image = new File(imagePath);
        if (!image.exists()) {
            image.createNewFile();
        }

        bfHttpClient = BFHttpClient.builder();
        bfHttpClient.url(url);
        bfHttpClient.request(new BFRequest("GET", null, null));
        bfHttpClient.execute(new BFRequestCallBack() {
            @Override
            public void success(BFResponse response) {

                // Whatever format the server sends, the bytes are decoded and written back as JPEG
                // at quality 80, so the cached file holds JPEG data whatever extension its name
                // has.
                mBitmap = BitmapFactory.decodeByteArray(response.getBytes(), 0, response.getBytes().length);
                try {

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(image));
                    mBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // The partly written file is removed so imageExists will not treat it as a
                    // cached image on a later request.
                    image.delete();
                    if (isDisplay) {
                        tellFailure();
                    }
                    return;
                }
                LogUtils.i("下载图片完毕, 保存到本地的地址为：" + image.toString());
                // displayAd reads the sharedPref field, which getAdListener set before this
                // download started.
                if (isDisplay) {
                    displayAd(sharedPref);
                }
            }

            @Override
            public void error(BFResponse response) {
                LogUtils.i("下载图片失败");
                image.delete();
                if (isDisplay) {
                    tellFailure();
                }
            }
        });
    }

    /*
    * 把保存在手机本地的图片展示出来，并添加一定的事件
    * String imagePath : 自动保存的广告的文件路径
    * String targetPackageName : 自动保存的广告的目标包名
    * String jumpAddress : 自动保存的广告的跳转链接
    * */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void displayAd(final SharedPreferences sharedPref) {

        String imagePath = sharedPref.getString("imagePath", "");
        final String targetPackageName = sharedPref.getString("targetPackageName", "");
        final String jumpAddress = sharedPref.getString("jumpAddress", "");
        LogUtils.i("在显示广告的地方的值为："+imagePath+"    "+targetPackageName+"    "+jumpAddress);

        // The button first gets the bundled placeholder resource, which is then replaced by the
        // image decoded from the cached file.
        final Dialog dia = new Dialog(AdActivity.this, R.style.edit_AlertDialog_style);
        dia.setContentView(R.layout.activity_start_dialog);
        imageButton = (ImageButton) dia.findViewById(R.id.start_img);
        imageButton.setBackgroundResource(R.mipmap.iv_android);
        // getImage returns null when the file cannot be opened, and setBackground then leaves the
        // button with no background.
        imageButton.setBackground(getImage(imagePath));
        dia.show();
        dia.setCanceledOnTouchOutside(true);
        AdsListener adsListener = UIManager.getInstance().getAdsListener();
        if (adsListener != null) {
            // Success is reported as soon as the dialog is shown, before any tap.
            adsListener.onPlaySuccess();
        }
        Window w = dia.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();

        // The offsets are written into the dialog window's attributes after show and applied
        // through onWindowAttributesChanged.
        lp.x = 0;
        lp.y = 40;

        dia.onWindowAttributesChanged(lp);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the target package is installed, its launch intent is started, and a package
                // without one makes the tap do nothing; otherwise jumpAddress is opened with a
                // VIEW intent.
                if (isAppInstalled(targetPackageName)) {

                    Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(targetPackageName);
                    if (LaunchIntent != null) {
                        startActivity(LaunchIntent);
                    }

                } else {
                    Uri uri=Uri.parse(jumpAddress);
                    Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Tells the game's listener, where one was given, that the ad could not be shown.
     */
    private void tellFailure() {
        AdsListener adsListener = UIManager.getInstance().getAdsListener();
        if (adsListener != null) {
            adsListener.onPlayFailure(ErrorInfo.getAdsFailedError());
        }
    }

    /**
     * Decodes the whole file at full size into a Bitmap and wraps it for use as a background;
     * returns null only when the file cannot be opened.
     */
    private Drawable getImage(String imagePath) {

        FileInputStream fis;
        LogUtils.i("从本地获取图片的地址是："+imagePath);
        File image = new File(imagePath);
        try {
            fis = new FileInputStream(image);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(fis);
        try {
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new BitmapDrawable(bitmap);
    }

    private boolean isAppInstalled(String packagename) {

        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which leaves installed false.
            getPackageManager().getPackageInfo(packagename, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            // 未安装
        }
        return installed;

    }

    /*
    * 按下点在窗口区域之外时，关闭当前页面
    * */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Only the initial press is checked. A press outside the window bounds finishes the
        // activity and returns false, so the event is not consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (isOutOfBounds(this, event)) {
                finish();
                return false;
            }
        }
        return super.onTouchEvent(event);
    }

    public String toFileName(String url) {
        // Every character except letters, digits, dot and underscore is removed, so for example
        // "img/ad_1.png?v=2" becomes "imgad_1.pngv2".
        return url.replaceAll("[^a-zA-Z0-9._]", "");
    }

    public boolean imageExists(String path) {

        File image = new File(path);
        return image.exists();

    }
}
