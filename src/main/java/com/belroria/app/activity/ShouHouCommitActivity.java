/*
 * Lets the user file an after-sales request for one ordered item, identified by the id passed to
 * tome. On start it posts that id to the server, parses the reply with Gson and builds the
 * service-type buttons and item details from it. The user picks a type, a goods state and a
 * quantity, writes a description and may attach up to five photos. Photos go through a
 * storage-permission check and a picker, then a background thread that compresses them and reports
 * to a main-thread Handler, which refreshes the grid. Commit validates the choices and uploads
 * fields and photos as one multipart request.
 */
package com.belroria.app.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.ShouHouBean;
import com.telnonix.BaseActivity;
import com.telnonix.network.BaseListener;
import com.telnonix.network.DownLoadListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.ui.NoScrollGridView;
import com.telnonix.ui.pickImg.SelectImageActivity;
import com.telnonix.utils.AbViewHolder;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the fixed buttons and the touch listener for the description box,
 * and both dispatch by view id.
 */
public class ShouHouCommitActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout topbar;
    private TextView nav_title;
    private TextView btn_left;
    private TextView item_num;
    private TextView product_reduce;
    private TextView product_plus;
    private TextView return_address;
    private TextView work_time;
    private TextView service_phone;
    private TextView commit;
    private TextView product_price;
    private TextView product_num;
    private TextView product_title;
    private RadioGroup type_group;
    private RadioButton had_receive_product;
    private RadioButton not_receive_product;
    private EditText problem_describe;
    private NoScrollGridView gv_img_act;  //图片


    private String rec_id;   //商品id


    /**
     * Upper bound for count, taken from the item's goods_num in the loaded data; it stays null
     * until the load finishes.
     */
    private Integer product_count;
    private Integer count;  //申请退款商品数量
    /**
     * Set to 1 when the received button is tapped and to 0 for not received, and null until either
     * is chosen; checkData rejects null and requires photos for 1.
     */
    private Integer receive_product;
    private String describe;
    /**
     * Holds the index of the chosen return-type button, because setData gives each button its list
     * index as id; it stays null until a button is tapped and is sent as is in the type field.
     */
    private Integer type;

    private ShouHouBean shouHouBean;

    private ImageView product_pic;
    private ImageView add_img;

    /**
     * Holds the go-to-settings dialog so onActivityResult can dismiss it if it is still showing.
     */
    private AlertDialog permissiondialog;



    /**
     * Photo cap; once imgList reaches it, ImgAdapter drops the add tile.
     */
    private final int MAX_IMG_COUNT=5;
    /**
     * Counts the photos added so far, and the picker is offered MAX_IMG_COUNT minus this. It is
     * raised only by the Handler's final message for a batch and lowered by delImgResult, so while
     * MyTask runs it lags behind imgList.
     */
    private int curImgCount=0;
    /**
     * Paths of the compressed copies, in grid order and sent as return_imgs[]; it stays null until
     * the first selection, and checkData treats null like an empty list.
     */
    private List<String> imgList=null;
    /**
     * Source paths already picked, so MyTask skips a photo chosen twice; delImgResult removes the
     * entry so the photo can be picked again.
     */
    private Map<String, String> selectPic = new HashMap<>();
    /**
     * Maps each compressed copy's path back to its source path, which lets delImgResult find the
     * key to clear from selectPic.
     */
    private Map<String, String> selectPicMap = new HashMap<>();
    private ImgAdapter mAdapter = null;
    /**
     * Starts this screen with the order-item id that getData later posts as order_goods_id.
     */
    public static void tome(Context context,String rec_id){
        Intent intent=new Intent(context,ShouHouCommitActivity.class);
        intent.putExtra("rec_id", rec_id);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_hou_commit);
        rec_id = getIntent().getStringExtra("rec_id");
        initView();

    }

    private void initView() {
        topbar=findViewById(R.id.topbar);
        // The top padding adds the status-bar height plus 5, so the bar's content sits below the
        // status bar.
        topbar.setPadding(10, CommonMethod.getStatusBarHeight(this)+5, 10, 5);
        nav_title=findViewById(R.id.nav_title);
        btn_left=findViewById(R.id.btn_left);

        add_img=findViewById(R.id.add_img);
        product_pic=findViewById(R.id.product_pic);
        product_title=findViewById(R.id.product_title);
        product_price=findViewById(R.id.product_price);
        product_num=findViewById(R.id.product_num);


        product_reduce=findViewById(R.id.product_r);
        product_plus=findViewById(R.id.product_p);
        item_num=findViewById(R.id.item_num);
        return_address=findViewById(R.id.return_address);
        work_time=findViewById(R.id.work_time);
        service_phone=findViewById(R.id.service_phone);
        commit=findViewById(R.id.commit);
        had_receive_product=findViewById(R.id.had_receive_product);
        not_receive_product=findViewById(R.id.not_receive_product);
        problem_describe=findViewById(R.id.problem_describe);

        gv_img_act = this.findViewById(R.id.gv_img_act);
        type_group=findViewById(R.id.type_group);


        nav_title.setText("申请售后");
        btn_left.setOnClickListener(this);
        add_img.setOnClickListener(this);
        had_receive_product.setOnClickListener(this);
        not_receive_product.setOnClickListener(this);
        product_reduce.setOnClickListener(this);
        product_plus.setOnClickListener(this);
        commit.setOnClickListener(this);
        problem_describe.setOnTouchListener(this);
        // The load starts only after every view is bound, because setData fills those views from
        // the callback.
        getData();

    }

    //售后申请
    private void getData(){
        // An empty id skips the load, which leaves the type buttons and item details unfilled; no
        // type can then be chosen, so commit stops at the first check.
        if(rec_id.equals("")){
            return;
        }
        String url = UrlManager.getInstance().returnBeforeOrder();
        Map<String, String> params = new HashMap<>();
        params.put("order_goods_id", rec_id);
        OkHttpUtils.getInstance().post(url, params, new BaseListener() {
            @Override
            public void onFailure(String e) {
                L.e("售后申请页fail:" + e);
            }

            @Override
            public void onResponse(String result) {
                // setData runs straight from this callback and fills views from the parsed bean,
                // unless the screen was left meanwhile (Glide refuses a destroyed activity).
                if (isDestroyed()) {
                    return;
                }
                shouHouBean = new Gson().fromJson(result, ShouHouBean.class);
                setData();
            }
        });
    }
//参数赋值
    private void setData(){
        // Builds one styled radio button per server-supplied return type. Each button's id is its
        // list index, so the first type is 0 and the second is 1, and tapping a button stores that
        // index in type.
        List<String> return_type= shouHouBean.getData().getReturn_type();
        for(int i=0;i<return_type.size();i++){
            final RadioButton myRadioButton=new RadioButton(this);
            myRadioButton.setBackgroundResource(R.drawable.btn_red_select);
            myRadioButton.setText(return_type.get(i));
            myRadioButton.setTextColor(getResources().getColorStateList(R.drawable.txtcolor_select));
            myRadioButton.setButtonDrawable(null);
            myRadioButton.setPadding(40, 5, 40, 5);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 40, 0);
            myRadioButton.setLayoutParams(params);
            myRadioButton.setId(i);
            myRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    type=myRadioButton.getId();
                }
            });
            type_group.addView(myRadioButton);
        }
        // Both values start at the ordered quantity, so the request defaults to all units; for
        // goods_num 3 the counter shows 3, and the minus button can bring it down to 1.
        product_count=shouHouBean.getData().getGoods().getGoods_num();
        count=shouHouBean.getData().getGoods().getGoods_num();
        Glide.with(this).load(shouHouBean.getData().getGoods().getThumb()).into(product_pic);
        product_title.setText(shouHouBean.getData().getGoods().getGoods_name());
        product_price.setText("价格：￥"+shouHouBean.getData().getGoods().getGoods_price());
        product_num.setText("数量：x"+product_count);
        item_num.setText(product_count+"");
        return_address.setText(shouHouBean.getData().getShop_info_address());
    }
    /**
     * Sends the validated form to the returnOrder endpoint as one multipart upload. On status 1 it
     * shows a confirmation whose button closes the screen, and for any other status it shows the
     * server's msg as a toast.
     */
    private void ReturnOrderMethod(){
        String url= UrlManager.getInstance().returnOrder();

        Map<String, String> params = new HashMap<>();
        params.put("order_goods_id",rec_id);
        // type+"" turns null into the text null; checkData rejects a null type and a null goods
        // state before this method runs.
        params.put("type",type+"");  //类型
        params.put("goods_num",count+"");  //商品数量
        params.put("is_receive",receive_product+"");
        params.put("reason",describe);

        Map<String,File[]> files=new HashMap<>();
        File[] file=null;
        if(imgList != null){
            // The array matches imgList in size; a path whose file does not exist leaves a null
            // slot and only writes a log line.
            file= new File[imgList.size()];
            for (int i=0;i<imgList.size();i++){
                File imgfile=new File(imgList.get(i));
                if(imgfile.exists()){
                    file[i]=imgfile;   //添加图片
                }else {
                    L.i("图片"+i+"有错");
                }
            }
        }

        // If no photo was ever chosen, no return_imgs[] part is added at all.
        if(file !=null){
            files.put("return_imgs[]",file);
        }




        OkHttpUtils.getInstance().UploadMoreImg(url, params,files, new DownLoadListener() {
            @Override
            public void onFailure(String e) {
                L.e("退货fail:" + e);
            }

            @Override
            public void onResponse(String result) {
                try {
                    JSONObject json=new JSONObject(result);
                    if(json.getInt("status")==1){
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShouHouCommitActivity.this);
                        builder.setMessage("售后申请成功,售后进度到售后商品列表查看");
                        builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.create().show();
                    }else{
                        TShow.makeText(ShouHouCommitActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onProgress(int total, long current, long speed) {

            }
        });
    }
    /**
     * Checks the inputs in a fixed order and shows a toast for the first one missing: service
     * type, goods state, a non-empty description, then photos, which are required only when the
     * goods were received. The form is submitted only when every check passes.
     */
    private void checkData(){
        if(type==null){
            TShow.makeText(this,"请选择服务类型");
            return;
        }
        if(receive_product==null){
            TShow.makeText(this,"请选择货物状态");
            return;
        }
        describe=problem_describe.getText().toString();
        if (describe.equals("")){
            TShow.makeText(this,"请描述详细问题");
            return;
        }
        if(receive_product==1 && (imgList==null || imgList.isEmpty())){
            TShow.makeText(this,"请上传照片");
            return;
        }
        ReturnOrderMethod();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_left:
                finish();
                break;
            case R.id.commit:
                checkData();
                break;
            case R.id.product_r:
                // Keeps count within 1..product_count; taps past either end, or before the item
                // has loaded, are ignored.
                if(count!=null && count>1){
                    count--;
                    item_num.setText(count+"");
                }
                break;
            case R.id.product_p:
                // Applies the same bound from above: with product_count 3, taps stop raising count
                // once it reaches 3.
                if(count!=null && count<product_count){
                    count++;
                    item_num.setText(count+"");
                }
                break;
            case R.id.had_receive_product:
                receive_product=1;
                break;
            case R.id.not_receive_product:
                receive_product=0;
                break;
            // Opening the picker goes through the storage-permission check first.
            case R.id.add_img:
                getpermision();
                break;

        }
    }
    /**
     * Opens the multi-select picker in mode 6, limited to the slots left, for example 2 when
     * curImgCount is 3; the selected paths are handed to a new MyTask.
     */
    public void setimg(){
        SelectImageActivity.toMe(this,new SelectImageActivity.SelectImageListener() {
            @Override
            public void selectSuccess(int type, List<String> pathList) {
                // 6：多图选择
                if(type==6){
                    MyTask myTask = new MyTask(pathList);
                    myTask.start();
                }
            }
        },MAX_IMG_COUNT-curImgCount,6,false);
    }
    /**
     * Runs off the main thread because each photo is compressed and written to a file. It touches
     * no views and only queues messages for the Handler, which does the view updates.
     */
    class MyTask extends Thread{
        private List<String> imgPathList;

        public MyTask(List<String> imgPathList) {
            this.imgPathList = imgPathList;
        }

        @Override
        public void run() {
            super.run();
            if(imgList == null){
                imgList=new ArrayList<>();
            }
            List<String> img_New_list = new ArrayList<String>();

            for (int i = 0; i < imgPathList.size(); i++) {
                L.e("选择的图片="+imgPathList.get(i));
                // Skips a source path that is already in selectPic, so picking the same photo
                // again adds nothing.
                if(selectPic.containsKey(imgPathList.get(i))){
                    continue;
                }
                selectPic.put(imgPathList.get(i), imgPathList.get(i));
                ByteArrayOutputStream baos = CommonMethod.compressPic(imgPathList.get(i), CommonMethod.dip2px(ShouHouCommitActivity.this, 23));
                File file = CommonMethod.getShowFile(ShouHouCommitActivity.this,baos,i);
                selectPicMap.put(file.getAbsolutePath(), imgPathList.get(i));
                img_New_list.add(file.getAbsolutePath());
                imgList.add(file.getAbsolutePath());

                // Message 2 refreshes the grid after each photo, so the photos appear one at a
                // time.
                handler.obtainMessage(2).sendToTarget();
            }
            // Message 1 carries only this batch's new paths, and its size is what the Handler adds
            // to curImgCount.
            handler.obtainMessage(1, img_New_list).sendToTarget();
        }
    }
    /**
     * Created on the thread that builds the activity, so messages from MyTask are handled on the
     * main thread, where views may be changed.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                List<String> img_path_list = (List<String>) msg.obj;
                // A batch made only of duplicates changes neither the count nor the grid.
                if (img_path_list.size() == 0){
                    return true;
                }
                curImgCount = curImgCount+ img_path_list.size();

                // The first batch creates the adapter and swaps the add button for the grid; later
                // batches only refresh it.
                if (mAdapter == null) {
                    mAdapter = new ImgAdapter();
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    gv_img_act.setAdapter(mAdapter);
                } else {
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
                return true;
            }
            if (msg.what == 2){
                if (mAdapter == null) {
                    mAdapter = new ImgAdapter();
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    gv_img_act.setAdapter(mAdapter);
                } else {
                    gv_img_act.setVisibility(View.VISIBLE);
                    add_img.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            }
            return false;
        }
    });
    /**
     * Feeds imgList to the grid and appends an add tile while fewer than MAX_IMG_COUNT photos are
     * shown.
     */
    class ImgAdapter extends BaseAdapter {
        int imgWidth = 0;

        public ImgAdapter(){
            // The cell side is a third of the first getScreenSize value after subtracting
            // dip2px(40), then rounded: with 1080 and 120 that gives 960/3 + 0.5, truncated to
            // 320.
            imgWidth = (int) ((CommonMethod.getScreenSize()[0]-CommonMethod.dip2px(ShouHouCommitActivity.this,40))*1.0/3+0.5);
        }

        @Override
        public int getCount() {
            // Five photos give five cells and no add tile; three photos give four cells, the last
            // being the add tile; an empty list gives no cells.
            if(imgList.size()==MAX_IMG_COUNT){
                return imgList.size();
            }else{
                if(imgList.size()==0){
                    return 0;
                }
                return imgList.size()+1;
            }
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_img_shaihaowu, parent, false);
            }
            ImageView iv_item = AbViewHolder.get(convertView, R.id.iv_item_shaihaowu);
            ImageView iv_del = AbViewHolder.get(convertView, R.id.iv_item_del_shaihaowu);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(imgWidth,imgWidth);
            iv_item.setLayoutParams(param);
            iv_item.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The cell just past the last photo is the add tile: it hides the delete icon, shows
            // the show_add image stretched, and reopens the picker when tapped.
            if(position==imgList.size()&&imgList.size()!=MAX_IMG_COUNT){
                iv_del.setVisibility(View.GONE);
                iv_item.setImageResource(R.mipmap.show_add);
                iv_item.setScaleType(ImageView.ScaleType.FIT_XY);
                iv_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setimg();
                    }
                });
            }else{
                iv_del.setVisibility(View.VISIBLE);
                // A recycled view may still carry the add tile's listener, so the listener is
                // cleared for photo cells.
                iv_item.setOnClickListener(null);
                // Paths that contain http load as URLs and all others load as local files, which
                // covers every path MyTask adds.
                if(imgList.get(position).contains("http")){
                    Glide.with(ShouHouCommitActivity.this).load(imgList.get(position)).into(iv_item);
                }else{
                    Glide.with(ShouHouCommitActivity.this).load(new File(imgList.get(position))).into(iv_item);
                }
            }
            // The position is stored on the delete icon, so a click deletes the cell the view was
            // last bound to; on the add tile the icon is hidden.
            iv_del.setTag(position);
            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delImgResult((Integer) v.getTag());
                }
            });
            return convertView;
        }

    }

    /**
     * Removes a photo from imgList and from both maps so its source can be picked again, lowers
     * curImgCount, and restores the lone add button once the last photo is gone. For example,
     * deleting position 1 of three photos leaves two photos plus the add tile.
     */
    public void delImgResult( int position){
        String path = imgList.get(position);
        String sourcePath=selectPicMap.get(path);

        for (String key : selectPicMap.keySet()) {
            L.e("selectPicMap--key==" + key + "--value==" + selectPicMap.get(key));
        }
        for (String key : selectPic.keySet()) {
            L.e("selectPic--key==" + key + "--value==" + selectPic.get(key));
        }

        // sourcePath has to be looked up before selectPicMap loses the entry.
        selectPic.remove(sourcePath);
        selectPicMap.remove(path);
        imgList.remove(position);
        curImgCount--;
        mAdapter.notifyDataSetChanged();
        if(curImgCount==0){
            gv_img_act.setVisibility(View.GONE);
            add_img.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Always returns false, so the box still handles the touch itself; this method only changes
     * whether the parent may intercept the gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.problem_describe) {
            // 解决ScrollView中嵌套EditText导致不能上下滚动的问题
            if (canVerticalScroll(problem_describe)) {
                // While the box can scroll, the parent is told not to take the gesture; on
                // finger-up the parent may intercept again.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
        }

        return false;
    }

    /**
     * The range is the text layout height minus the visible text area: a layout of 500, a view of
     * 300 and paddings of 20 each give 240. For any range of 2 or more the result is true at every
     * position. Text shorter than the box gives a negative range, and the result is false at
     * scroll 0.
     */
    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        int scrollRange = editText.getLayout().getHeight()
                - (editText.getHeight()
                - editText.getCompoundPaddingTop() - editText
                .getCompoundPaddingBottom());
        if (scrollRange == 0) {
            return false;
        }
        return (scrollY > 0) || (scrollY < scrollRange - 1);
    }

    /**
     * Only one permission is requested, so index 0 is used everywhere.
     */
    private String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};



    //获取存储权限方法

    private void getpermision() {

        // Below API 23 storage access is granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //如果 API level 是大于等于 23(Android 6.0) 时

//判断是否具有存储权限

            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {

                showDialogTipUserRequestPermission();     //请求用户授权

            } else {

                //权限已经授予

                setimg();

            }

        } else {

            //API level 是小于23(android 6.0)版本

            setimg();

        }

    }



    //展示对话框, 告诉用户为什么需要这个权限

    private void showDialogTipUserRequestPermission() {

        // Cancel does nothing, and setCancelable(false) stops Back or an outside touch from
        // closing the dialog, so the user has to press one of the two buttons.
        new AlertDialog.Builder(this)

                .setTitle("存储权限")

                .setMessage("由于爱选课需要获取存储权限，展示给您选择图片；\n否则，您将无法正常使用爱选课")

                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {

                        startRequestPermission();    //开始获取权限

                    }

                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {



                    }

                })

                .setCancelable(false)

                .show();

    }



    //这是权限申请的方法

    private void startRequestPermission() {

        // Request code 321 is the code that onRequestPermissionsResult checks for.
        ActivityCompat.requestPermissions(this, permissions, 321);

    }



    //请求权限后, 回调的方法(-----点击请求权限之后的回调------)

    @Override

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 321 && grantResults.length > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Only one permission was requested, so grantResults[0] is its result; an interrupted
            // request brings none and is skipped above. After a refusal, a false rationale flag
            // means the user chose not to be asked again, and only then is the settings dialog
            // shown. A plain first refusal does nothing further.
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) { //没有授权

//再次判断是否有权限,可以处理没有同意授予的请求 ！ ----- (没有开启权限 ,并且勾选了 禁止后不再询问)

                if (!shouldShowRequestPermissionRationale(permissions[0])) {

//用户勾选了 禁止后不再询问

                    showDialogTipUserGoToAppSettting();    //弹出 “请在设置中打开权限” 的对话框

                }

//第一次取消授权也会来这个回调⚠️

            } else {

//如果权限已经授予

                setimg();

            }

        }

    }



    //引导用户到设置中去进行设置(点击请求权限之后的回调---没有开启权限 ,并且勾选了 禁止后不再询问---弹出对话框让用户进入权限设置页面)

    private void showDialogTipUserGoToAppSettting() {

        // Stored in permissiondialog so that onActivityResult can close it.
        permissiondialog=new AlertDialog.Builder(this)

                .setTitle("存储权限")

                .setMessage("请在-应用设置-权限-中，允许爱选课使用存储权限来打开图库")

                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面

                        goToAppSetting();

                    }

                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override

                    public void onClick(DialogInterface dialog, int which) {



                    }

                })

                .setCancelable(false)

                .show();



    }



    // 跳转到当前应用的设置界面

    private void goToAppSetting() {

        // Opens this app's system details page through a package URI, and request code 123 routes
        // the return to onActivityResult.
        Intent intent = new Intent();



        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

        Uri uri = Uri.fromParts("package", getPackageName(), null);

        intent.setData(uri);

        startActivityForResult(intent, 123);

    }



    //如果用户在进入设置界面后, 处理权限申请返回的值(⚠️在设置界⚠️面授权了, 回来还是走这个回调)

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // The permission is checked again on return because the settings page gives no result: if
        // it is still denied the settings dialog reopens, and if it is granted the picker opens.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {     //从设置界面回来

//判断是否有权限, 没有权限则询问用户是否需要到设置中还是没有授予相应的权限. ----- (开启权限没有开启权限)

            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {

//再次弹出对话框, 让用户开启此 权限

                showDialogTipUserGoToAppSettting();

            } else {
                if(permissiondialog!=null){
                    if(permissiondialog.isShowing()){
                        permissiondialog.dismiss();
                    }
                }

//如果权限已经授予

                setimg();

            }


        }

    }
}
