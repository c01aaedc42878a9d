/*
 * Runs an identity verification screen. On open it asks the server for the user's current
 * verification record; when that record is pending or approved, it fills the form read-only with
 * the stored name, number and both card images. Otherwise the user taps the front or back card
 * area, which sets type to 1 or 2 and opens a gallery/camera chooser gated by a runtime permission
 * flow. The picked image comes back through onActivityResult into doUpLoadPic, which shows it and
 * records its path for that side. Submitting validates both paths and both text fields, uploads
 * everything in one multipart request, and reloads the record on success.
 */
package com.belroria.app.activity;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.DownLoadListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.BitmapToBASE64Util;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.DialogSelectUtil;
import com.telnonix.utils.ImageUtil;
import com.telnonix.utils.ImageUtils;
import com.telnonix.utils.L;
import com.telnonix.utils.OpenCamerAndPhotoesUtil;
import com.telnonix.utils.StringUtil;
import com.telnonix.utils.TShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RenZhengActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout topbar;
    private TextView nav_title, btn_left;
    private LinearLayout zheng_ll, fan_ll;
    private ImageView zheng_img, fan_img;
    private TextView commit;
    private EditText card_num, realname;
    private TextView title;
    private LinearLayout content_txt;
    /**
     * Last decoded picked image; only set in onActivityResult and handed straight to doUpLoadPic.
     */
    private Bitmap protraitBitmap; // 图片
    /**
     * Which card side the next picked image belongs to: 1 is the front, any other value the back.
     * It is set in onClick before the chooser opens and read much later in doUpLoadPic, so nothing
     * else may change it in between.
     */
    private int type;
    /**
     * Local file paths of the chosen front and back images; an empty string means not chosen yet,
     * which checkData rejects.
     */
    private String pic_path_1 = "";
    private String pic_path_2 = "";
    /**
     * Trimmed text captured by checkData just before Commit reads it into the request.
     */
    private String name_str = "";
    private String number_str = "";

    /**
     * Starts this screen from any Context with no extras.
     */
    public static void tome(Context context)
    {
        context.startActivity(new Intent(context, RenZhengActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ren_zheng);
        initView();
    }

    /**
     * --------------------------------------------------------------------------------
     * 事件区
     * --------------------------------------------------------------------------------
     */


    private void initView()
    {
        topbar = findViewById(R.id.topbar);
        // Pads the top bar by the status bar height plus 5 so its content clears the status bar.
        topbar.setPadding(0, CommonMethod.getStatusBarHeight(this) + 5, 0, 0);
        nav_title = findViewById(R.id.nav_title);
        btn_left = findViewById(R.id.btn_left);
        zheng_ll = findViewById(R.id.zheng_ll);
        fan_ll = findViewById(R.id.fan_ll);
        zheng_img = findViewById(R.id.zheng_img);
        fan_img = findViewById(R.id.fan_img);
        card_num = findViewById(R.id.card_num);
        realname = findViewById(R.id.realname);
        commit = findViewById(R.id.commit);
        title = findViewById(R.id.title);
        content_txt = findViewById(R.id.content_txt);
        nav_title.setText("实名认证");
        btn_left.setOnClickListener(this);
        zheng_ll.setOnClickListener(this);
        fan_ll.setOnClickListener(this);
        commit.setOnClickListener(this);
        // Runs last, after every view is found, because its callback writes into title and the
        // form views.
        getData();

    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_left:
                finish();
                break;
            case R.id.zheng_ll:
                // type must be set before the chooser opens, since the image result arrives
                // asynchronously and doUpLoadPic reads it then.
                type = 1;
                imageChooseItem();
                break;
            case R.id.fan_ll:
                type = 2;
                imageChooseItem();
                break;
            case R.id.commit:
                checkData();
                break;
        }
    }

    /**
     * --------------------------------------------------------------------------------
     * 访问网络区
     * --------------------------------------------------------------------------------
     */
    private void getData()
    {
        String url = UrlManager.getInstance().RealnameInfo();
        Map<String, String> map = new HashMap<>();
        OkHttpUtils.getInstance().post(url, map, new BaseListener()
        {
            @Override
            public void onFailure(String error)
            {
                L.e("获取实名信息fail:" + error);
            }

            @Override
            public void onResponse(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only an envelope status of 1 is processed; any other status is ignored, and
                    // a JSON error is only printed, leaving the form editable.
                    if (jsonObject.getInt("status") == 1)
                    {
                        JSONObject object = jsonObject.getJSONObject("data");
                        /**
                         *审核状态，通过：1，未通过：-1，待审核：0
                         */
                        int status = object.getInt("status");
                        // A rejected record (-1) shows the reason but leaves the form open for a
                        // new submission; pending (0) and approved (1) both lock the form through
                        // showInfo. Any other value changes nothing.
                        if (status == -1)
                        {
                            title.setText("拒绝：" + object.getString("reason"));
                        } else if (status == 0)
                        {
                            title.setText("审核中");
                            showInfo(object);
                        } else if (status == 1)
                        {
                            title.setText("已实名认证");
                            showInfo(object);
                        }

                    }

                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Checks run in order front image, back image, name, number; the first missing one shows a
     * toast and stops, so only one message appears. For example, with both images chosen and a
     * name of "  ", trimming gives "" and the name toast is shown.
     */
    private void checkData()
    {
        if (pic_path_1.equals("")) {
            TShow.makeText(RenZhengActivity.this, "请上传身份证正面图片");
            return;
        }
        if (pic_path_2.equals("")) {
            TShow.makeText(RenZhengActivity.this, "请上传身份证背面图片");
            return;
        }
        name_str = realname.getText().toString().trim();
        if (name_str.equals("")) {
            TShow.makeText(RenZhengActivity.this, "请填写真实姓名");
            return;
        }
        number_str = card_num.getText().toString().trim();
        if (number_str.equals("")) {
            TShow.makeText(RenZhengActivity.this, "请填写身份证号");
            return;
        }
        Commit();
    }

    private void Commit()
    {
        String url = UrlManager.getInstance().Realname();
        Map<String, String> params = new HashMap<>();
        params.put("name", name_str);
        params.put("id_card_number", number_str);
        // Each side goes as a one-element file array under its own form key, alongside the two
        // text fields.
        File[] files = new File[]{new File(pic_path_1)};
        File[] files2 = new File[]{new File(pic_path_2)};
        Map<String, File[]> maps = new HashMap<>();
        maps.put("id_card_front", files);
        maps.put("id_card_back", files2);
        OkHttpUtils.getInstance();
        OkHttpUtils.UploadMoreImg(url, params, maps, new DownLoadListener()
        {
            @Override
            public void onProgress(int progress, long total, long current)
            {

            }

            @Override
            public void onFailure(String error)
            {
                L.e("提交实名信息fail:" + error);
                TShow.makeText(RenZhengActivity.this, "提交失败");
            }

            @Override
            public void onResponse(String result)
            {
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // On success the server's data string is shown, and getData runs again so a
                    // now-pending record locks the form.
                    if (jsonObject.getInt("status") == 1)
                    {
                        TShow.makeText(RenZhengActivity.this, jsonObject.getString("data"));
                        getData();
                    } else
                    {
                        TShow.makeText(RenZhengActivity.this, jsonObject.getString("msg"));
                    }


                } catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Locks the form by removing the card click listeners, hiding the submit button and hint text,
     * and making both fields unfocusable, then fills it from the record and loads both images with
     * Glide. Locking happens before the getString calls, so a record missing a key still ends up
     * locked but only partly filled.
     */
    private void showInfo(JSONObject object)
    {
        try
        {
            zheng_ll.setOnClickListener(null);
            fan_ll.setOnClickListener(null);
            commit.setVisibility(View.GONE);
            content_txt.setVisibility(View.GONE);
            realname.setFocusable(false);
            card_num.setFocusable(false);
            String name = object.getString("name");
            String number = object.getString("id_card_number");
            String zheng_url = object.getString("id_card_front");
            String fan_url = object.getString("id_card_back");
            realname.setText(name);
            card_num.setText(number);
            Glide.with(this).load(zheng_url).into(zheng_img);
            Glide.with(this).load(fan_url).into(fan_img);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * ----------------------------------------------------------------------------------------------
     * -------------------------------------基础共用区------------------------------------------------
     * -----------------------------------------------------------------------------------------------
     */
    private void imageChooseItem()
    {
        List<String> colors = new ArrayList<>();
        colors.add("相册");
        colors.add("拍照");

        // Index 0 is the gallery ("相册") and index 1 the camera ("拍照"), forwarded to getpermision
        // as its result_type. The listener's type parameter shadows the field and is not used.
        DialogSelectUtil.createNewsDialog(this, "上传身份证", colors, 200, new DialogSelectUtil.OnNewsDialogListener()
        {
            @Override
            public void OnNewsDialog(int index, String name, String type)
            {
                if (index == 0)
                {
                    getpermision(0);
                } else if (index == 1)
                {
                    getpermision(1);
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early only when the result is not OK and the request is not 123. A return from
        // the app settings page (123) always continues, whatever its result code.
        if (resultCode != RESULT_OK && requestCode != 123) {
            return;
        }
        switch (requestCode)
        {
            case 0: // 调用系统相机
                // Camera result: the path and file come from the helper's static fields, and the
                // image is decoded as a thumbnail with 300 passed as the size argument.
                if (!StringUtil.isEmpty(OpenCamerAndPhotoesUtil.protraitPath) && OpenCamerAndPhotoesUtil.protraitFile.exists())
                {
                    protraitBitmap = ImageUtils.loadImgThumbnail(OpenCamerAndPhotoesUtil.protraitPath, 300);
                    doUpLoadPic(protraitBitmap, OpenCamerAndPhotoesUtil.protraitPath);
                } else
                {
                    Toast.makeText(this, "图片不存在", Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
            {
                // Resolves the helper's stored origUri to a file path before decoding.
                String uri = OpenCamerAndPhotoesUtil.getPath(this, OpenCamerAndPhotoesUtil.origUri);
                protraitBitmap = ImageUtil.getBitmap(uri);
                doUpLoadPic(protraitBitmap, uri);
            }
            break;
            case 2: // 调用系统相册返回的数据
            {

                // Gallery result: the path is resolved from the Uri in the returned Intent.
                Uri uri = data.getData();
                String path = OpenCamerAndPhotoesUtil.getPath(RenZhengActivity.this, uri);
                protraitBitmap = ImageUtil.getBitmap(path);
                doUpLoadPic(protraitBitmap, path);
            }
            break;
        }
        // Back from the app settings page on API 23+, storage permission is checked again. If it
        // is still denied, the settings prompt reappears; if granted, a showing prompt is
        // dismissed.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // 从可设置页面回来
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED)
            {
                showDialogTipUserGoToAppSettting();
            } else if (permissiondialog != null && permissiondialog.isShowing())
            {
                permissiondialog.dismiss();
            }
        }
    }


    /**
     * 显示所选图片并记录其路径
     */
    private void doUpLoadPic(Bitmap bitmap, String upload_file)
    {
        // Nothing is uploaded here; the stored path is what Commit later sends as a file. type 1
        // fills the front slot, anything else the back.
        Map<String, String> imgs = new HashMap<>();
        String base_imgs = BitmapToBASE64Util.bitmapToBase64(bitmap);
        if (type == 1) {
            zheng_img.setImageBitmap(bitmap);
            pic_path_1 = upload_file;
        } else
        {
            fan_img.setImageBitmap(bitmap);
            pic_path_2 = upload_file;
        }

    }


    private void getpermision(int result_type)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Storage decides whether to ask, and for the camera the camera permission too. Both
            // are requested in the same call.
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                    || result_type == 1 && ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED)
            {
                // 尚未授权，先提示用户为什么需要这个权限。
                showDialogTipUserRequestPermission();
            } else
            {
                // Permissions are already held, so the chosen picker opens directly.
                if (result_type == 0)
                {
                    OpenCamerAndPhotoesUtil.startImagePick(this);
                } else if (result_type == 1)
                {
                    OpenCamerAndPhotoesUtil.startActionCamera(this);
                }
            }
        } else
        {

            // Below API 23 no runtime permission is needed, so the picker opens at once.
            if (result_type == 0)
            {
                OpenCamerAndPhotoesUtil.startImagePick(this);
            } else if (result_type == 1)
            {
                OpenCamerAndPhotoesUtil.startActionCamera(this);
            }
        }

    }

    /**
     * Order matters: index 0 (storage) is checked on every path and index 1 (camera) only on the
     * camera path, yet startRequestPermission asks for both together.
     */
    private String[] permissions = new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.CAMERA};
    /**
     * Holds only the go-to-settings prompt, so onActivityResult can dismiss it once permission is
     * granted.
     */
    private AlertDialog permissiondialog;

    /**
     * 提示用户该请求权限的弹出框
     */
    private void showDialogTipUserRequestPermission()
    {

        // The negative button does nothing, so no picker opens; the user has to tap the card area
        // again.
        new AlertDialog.Builder(this)
                .setTitle("存储权限")
                .setMessage("由于爱选课需要获取存储空间，为你下载；\n否则，您将无法正常使用爱选课")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        startRequestPermission();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }).setCancelable(false).show();

    }

    /**
     * 开始提交请求权限
     */
    private void startRequestPermission()
    {
        // Request code 321 is matched in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, permissions, 321);
    }

    /**
     * 用户权限 申请 的回调方法
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 321 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Only the first result (storage) is inspected. If it is denied and no rationale
            // should be shown, as after a permanent denial, the user is sent toward settings. A
            // grant opens nothing by itself; the user taps the card again.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                // The permissions parameter here shadows the field of the same name.
                boolean b = shouldShowRequestPermissionRationale(permissions[0]);
                if (!b)
                {
                    // 提示用户去应用设置界面手动开启权限
                    showDialogTipUserGoToAppSettting();
                }
            }
        }
    }

    /**
     * 提示用户去应用设置界面手动开启权限
     */
    private void showDialogTipUserGoToAppSettting()
    {
        // Kept in permissiondialog so a later return from settings can dismiss it.
        permissiondialog = new AlertDialog.Builder(this)
                .setTitle("存储权限")
                .setMessage("请在-应用设置-权限-中，允许爱选课使用存储权限来下载最新版本")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        goToAppSetting();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }).setCancelable(false).show();
    }

    /**
     * 跳转到当前应用的设置界面
     */
    private void goToAppSetting()
    {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package" URI with this app's name opens its details page; the 123 result is handled
        // in onActivityResult.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

}
