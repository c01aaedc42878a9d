/*
 * Builds the home screen from a single POST to the home index: on status 1 the answer is parsed
 * into homeData, showData turns it into adapter rows, and showAd may then pop the ad. The adapter
 * asks this fragment, as its holder factory, for each row's holder, and the holders call back into
 * it when a time slot is tapped, the time strip scrolls, or a section's "more" is tapped. homeData
 * is the shared state behind all of these, so clickTime and the "more" callbacks need a loaded
 * answer first. Both pull-to-refresh and the first open run getData.
 */
package com.belroria.app.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.lemon.view.RefreshRecyclerView;
import cn.lemon.view.adapter.Action;
import cn.lemon.view.adapter.BaseViewHolder;
import cn.lemon.view.adapter.CustomMultiTypeAdapter;
import cn.lemon.view.adapter.IViewHolderFactory;

import com.google.gson.Gson;
import com.belroria.app.R;
import com.belroria.app.UrlManager;
import com.belroria.app.bean.ContentBean;
import com.belroria.app.bean.HomeBeanNew;
import com.belroria.app.util.AdDialog;
import com.belroria.app.util.CategoryClick;
import com.belroria.app.view.dialog.XsGuildDialog;
import com.belroria.app.viewholder.home.BannerViewHolder;
import com.belroria.app.viewholder.home.GroupViewHolder;
import com.belroria.app.viewholder.home.HolderMenu;
import com.belroria.app.viewholder.home.ItemProductViewHolder;
import com.belroria.app.viewholder.home.LikeViewHolder;
import com.belroria.app.viewholder.home.NewViewHolder;
import com.belroria.app.viewholder.home.SelfViewHolder;
import com.belroria.app.viewholder.home.TitleImgViewHolder;
import com.belroria.app.viewholder.home.ZeroViewHolder;
import com.belroria.app.viewholder.newhome.BigPicViewHolder;
import com.belroria.app.viewholder.newhome.NewUserViewHolder;
import com.belroria.app.viewholder.newhome.PicBlockViewHolder;
import com.belroria.app.viewholder.newhome.PromGoodsViewHolder;
import com.belroria.app.viewholder.newhome.TimeGroupViewHolder;
import com.belroria.app.viewholder.newhome.TimeProductViewHolder;
import com.telnonix.network.BaseListener;
import com.telnonix.network.OkHttpUtils;
import com.telnonix.utils.CommonMethod;
import com.telnonix.utils.L;
import com.telnonix.utils.TShow;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页. One list of blocks built from the home answer; each block is added under its own view
 * type, and getViewHolder picks the holder for it. Product cards (TYPE_PRODUCT) sit two to a row.
 */
public class NewHomeFragment extends Fragment implements IViewHolderFactory,
        TimeGroupViewHolder.TimeCallBack, LikeViewHolder.LikeAdapterpositionCallBack,
        GroupViewHolder.getMoreGroupData, NewViewHolder.getMoreNewData,
        SelfViewHolder.getMoreSelfData, ZeroViewHolder.getMoreZeroData {

    /**
     * Argument keys; newInstance writes them into the arguments bundle and onCreate reads them
     * back, so the values survive the fragment being recreated.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Each block's view type; the values only need to differ from each other, because
     * getViewHolder switches on them and the span lookup compares with TYPE_PRODUCT. TYPE_TITLE
     * has no case of its own and lands in the default branch.
     */
    private static final int TYPE_BANNER = 0x201;
    private static final int TYPE_MENU = 0x202;
    private static final int TYPE_VIP = 0x203;
    private static final int TYPE_PROM = 0x204;
    private static final int TYPE_BIG_PIC = 0x205;
    private static final int TYPE_PIC_BLOCK = 0x206;
    private static final int TYPE_TIME_GROUP = 0x207;
    private static final int TYPE_TIME_PRODUCT = 0x208;
    private static final int TYPE_TITLE = 0x209;
    private static final int TYPE_ZERO = 0x20a;
    private static final int TYPE_GROUP = 0x20b;
    private static final int TYPE_NEW = 0x20c;
    private static final int TYPE_SELF = 0x20d;
    private static final int TYPE_PRODUCT = 0x20e;
    private static final int TYPE_LIKE = 0x20f;

    private String mParam1;
    private String mParam2;

    private Context context;
    private RefreshRecyclerView home_list;
    private CustomMultiTypeAdapter mAdapter;
    /**
     * The last good answer's data; null until the first status-1 answer, and replaced whole by
     * each later one.
     */
    private HomeBeanNew.DataBean homeData;
    /**
     * Holder of the time strip most recently made by getViewHolder; clickTime reads the strip's
     * scroll from it.
     */
    private TimeGroupViewHolder timeHolder;
    /**
     * First visible slot and its offset of the time strip, kept across a rebuild of the list.
     */
    private int[] timeScroll;
    /**
     * Running total of the strip's horizontal scroll, summed from timeListscroll and read back by
     * the strip through getAllX; showData does not reset it.
     */
    private int allX;
    /**
     * Kept on this fragment instance, so a refresh does not show the ad again.
     */
    private boolean isAdShown = false;

    public NewHomeFragment() {
        // Required empty public constructor
    }

    public static NewHomeFragment newInstance(String param1, String param2) {
        NewHomeFragment fragment = new NewHomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        // Set before initView, which uses it for the padding, the adapter and the preferences.
        context = getActivity();
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Keeps the list below the status bar.
        view.setPadding(0, CommonMethod.getStatusBarHeight(context), 0, 0);
        home_list = (RefreshRecyclerView) view.findViewById(R.id.home_list);
        home_list.setSwipeRefreshColors(0xFF437845, 0xFFE44F98, 0xFF2FAC21);

        mAdapter = new CustomMultiTypeAdapter(context);
        mAdapter.setViewHolderFactory(this);
        // The home page has no further pages.
        mAdapter.dismissLoadMore = true;
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The lookup asks the adapter at call time, so it stays right after showData
                // clears and refills it.
                return mAdapter.getItemViewType(position) == TYPE_PRODUCT ? 1 : 2;
            }
        });
        home_list.setLayoutManager(manager);
        home_list.setAdapter(mAdapter);
        // Pull-to-refresh reloads the whole page; showData clears the adapter first, so rows never
        // pile up.
        home_list.addRefreshAction(new Action() {
            @Override
            public void onAction() {
                getData();
            }
        });
        // Posted, so the spinner and the first load start after onCreateView has returned and the
        // list is in place.
        home_list.post(new Runnable() {
            @Override
            public void run() {
                home_list.showSwipeRefresh();
                getData();
            }
        });

        // 新手引导，看完一次后不再出现
        if (!isGuided()) {
            XsGuildDialog.show(getChildFragmentManager());
        }
    }

    private boolean isGuided() {
        // With no stored value the flag reads false, so the guide dialog shows and showAd holds
        // back.
        return context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)
                .getBoolean("user_guildered", false);
    }

    private void getData() {
        // The home request sends no parameters.
        OkHttpUtils.getInstance().post(UrlManager.getInstance().homeIndex(), new HashMap<String, String>(), new BaseListener() {
            @Override
            public void onFailure(String msg) {
                L.e("home_fail:" + msg);
                home_list.dismissSwipeRefresh();
            }

            @Override
            public void onResponse(String response) {
                // The spinner is dismissed before parsing, so a bad answer does not leave it
                // spinning.
                home_list.dismissSwipeRefresh();
                try {
                    JSONObject jo = new JSONObject(response);
                    // Only status 1 counts as success; any other status shows the answer's msg as
                    // a toast and leaves the list as it was.
                    if (jo.getInt("status") == 1) {
                        homeData = new Gson().fromJson(response, HomeBeanNew.class).getData();
                        showData();
                        // Runs after showData and only on a good answer, so the ad comes from the
                        // data just listed.
                        showAd();
                    } else {
                        TShow.makeText(context, jo.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Rebuilds the whole list from homeData, in page order. Blocks the answer leaves out are
     * skipped. Only the checked time slot's goods are listed under the time strip.
     */
    private void showData() {
        HomeBeanNew.DataBean d = homeData;
        // Clearing first makes each call a full rebuild, which clickTime relies on to swap the
        // time goods.
        mAdapter.clear();
        if (has(d.getSlider())) {
            mAdapter.add(d.getSlider(), TYPE_BANNER);
        }
        if (has(d.getMenu())) {
            mAdapter.add(d.getMenu(), TYPE_MENU);
        }
        // The VIP block is a single object, so it is checked only for null.
        if (d.getVip() != null) {
            mAdapter.add(d.getVip(), TYPE_VIP);
        }
        // The promotion block is skipped when it exists but has no products.
        if (d.getProm_goods() != null && has(d.getProm_goods().getProduct())) {
            mAdapter.add(d.getProm_goods(), TYPE_PROM);
        }
        if (has(d.getBig_pic())) {
            // Each big picture is its own row, unlike the other blocks, which go in as one row
            // holding their whole list.
            for (HomeBeanNew.DataBean.BigPic pic : d.getBig_pic()) {
                mAdapter.add(pic, TYPE_BIG_PIC);
            }
        }
        if (has(d.getPic_block())) {
            mAdapter.add(d.getPic_block(), TYPE_PIC_BLOCK);
        }
        if (has(d.getTime_group())) {
            mAdapter.add(d.getTime_group(), TYPE_TIME_GROUP);
            // Goods rows follow the strip, one per product, only for checked slots; e.g. with slot
            // A checked holding 3 goods and slot B unchecked holding 5, the strip is followed by 3
            // TYPE_TIME_PRODUCT rows.
            for (HomeBeanNew.DataBean.Group group : d.getTime_group()) {
                if (group.isIschecked() && has(group.getProduct())) {
                    for (ContentBean goods : group.getProduct()) {
                        mAdapter.add(goods, TYPE_TIME_PRODUCT);
                    }
                }
            }
        }
        // Sections are added in this fixed order: zero, group, new, self; each may put a title row
        // before its goods.
        addBlock(d.getZero_goods(), TYPE_ZERO);
        addBlock(d.getGroup_goods(), TYPE_GROUP);
        addBlock(d.getNew_goods(), TYPE_NEW);
        addBlock(d.getSelf_goods(), TYPE_SELF);
        if (has(d.getProduct())) {
            // One row per product, so the span lookup can set two product cards side by side.
            for (HomeBeanNew.DataBean.BigPic product : d.getProduct()) {
                mAdapter.add(product, TYPE_PRODUCT);
            }
        }
        if (has(d.getLike())) {
            mAdapter.add(d.getLike(), TYPE_LIKE);
        }
    }

    /**
     * A goods section: its title picture, then its goods with a "more" link.
     */
    private void addBlock(HomeBeanNew.DataBean.Block block, int type) {
        // A missing section, or one with no products, adds nothing, not even its title.
        if (block == null || !has(block.getProduct())) {
            return;
        }
        if (!TextUtils.isEmpty(block.getThumb())) {
            mAdapter.add(block.getThumb(), TYPE_TITLE);
        }
        // All the section's goods go in as one row; its holder lays them out.
        mAdapter.add(block.getProduct(), type);
    }

    private static boolean has(List<?> list) {
        // null and an empty list both count as absent.
        return list != null && !list.isEmpty();
    }

    /**
     * 弹窗广告，每次打开应用只弹一次；新手引导还没看过时不弹
     */
    private void showAd() {
        final HomeBeanNew.DataBean.SliderBean ad = homeData.getAd();
        // Skipped when already shown, when there is no ad or no picture, or before the guide has
        // been seen; on first run the guide dialog therefore appears alone.
        if (isAdShown || ad == null || TextUtils.isEmpty(ad.getThumb()) || !isGuided()) {
            return;
        }
        // Set before the dialog shows, so every later showAd call on this fragment returns early.
        isAdShown = true;
        new AdDialog(context, ad.getThumb(), new AdDialog.RecomdCallBack() {
            @Override
            public void recomClick() {
                // A tap on the ad opens the page named by its type and id, as other home entries
                // do.
                CategoryClick.click(context, ad.getType(), ad.getItem_id() + "", "");
            }
        }).show();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends BaseViewHolder> V getViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_BANNER:
                holder = new BannerViewHolder(parent);
                break;
            case TYPE_MENU:
                holder = new HolderMenu(parent);
                break;
            case TYPE_VIP:
                holder = new NewUserViewHolder(parent);
                break;
            case TYPE_PROM:
                holder = new PromGoodsViewHolder(parent);
                break;
            case TYPE_BIG_PIC:
                holder = new BigPicViewHolder(parent);
                break;
            case TYPE_PIC_BLOCK:
                holder = new PicBlockViewHolder(parent);
                break;
            case TYPE_TIME_GROUP:
                // The strip holder is remembered and, if clickTime saved a scroll, restored to it,
                // so a rebuilt strip opens where the user left it.
                timeHolder = new TimeGroupViewHolder(parent, this);
                if (timeScroll != null) {
                    timeHolder.setScrollParams(timeScroll[0], timeScroll[1]);
                }
                holder = timeHolder;
                break;
            case TYPE_TIME_PRODUCT:
                holder = new TimeProductViewHolder(parent);
                break;
            case TYPE_ZERO:
                holder = new ZeroViewHolder(parent, this);
                break;
            case TYPE_GROUP:
                holder = new GroupViewHolder(parent, this);
                break;
            case TYPE_NEW:
                holder = new NewViewHolder(parent, this);
                break;
            case TYPE_SELF:
                holder = new SelfViewHolder(parent, this);
                break;
            case TYPE_PRODUCT:
                holder = new ItemProductViewHolder(parent);
                break;
            case TYPE_LIKE:
                holder = new LikeViewHolder(parent, this);
                break;
            default:
                // TYPE_TITLE rows, and any type not listed above, get the title picture holder.
                holder = new TitleImgViewHolder(parent);
                break;
        }
        return (V) holder;
    }

    /**
     * A tapped time slot becomes the checked one and its goods replace the listed ones. The
     * strip's scroll is saved first, so the rebuilt strip stays where it was.
     */
    @Override
    public void clickTime(int position) {
        // Exactly one slot ends up checked when position is in range; e.g. three slots and
        // position 1 give false, true, false. A position outside the list unchecks all, and
        // showData then lists no time goods.
        List<HomeBeanNew.DataBean.Group> groups = homeData.getTime_group();
        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).setIschecked(i == position);
        }
        // Saved into timeScroll as first slot and offset before showData, so a strip holder
        // created during the rebuild picks it up in getViewHolder.
        timeScroll = timeHolder.getPositionParams();
        timeHolder.setScrollParams(timeScroll[0], timeScroll[1]);
        showData();
    }

    @Override
    public void timeListscroll(int x, int y) {
        // Each call adds x to the total rather than replacing it.
        allX += x;
    }

    @Override
    public int getAllX() {
        return allX;
    }

    @Override
    public void adapterPosition(int adapterposition) {
        // Nothing to follow: the strip scrolls only with the list.
    }

    @Override
    public void likeadapterPosition(int posi) {
        // Nothing to follow: the home list has no further pages.
    }

    @Override
    public void getmoreZero() {
        // Each of the four "more" callbacks passes its own section to more; homeData must already
        // hold that section.
        more(homeData.getZero_goods());
    }

    @Override
    public void getmoreGroup() {
        more(homeData.getGroup_goods());
    }

    @Override
    public void getmoreNew() {
        more(homeData.getNew_goods());
    }

    @Override
    public void getmoreSelf() {
        more(homeData.getSelf_goods());
    }

    /**
     * "More" opens the section's own list, named by its type and id like every home entry.
     */
    private void more(HomeBeanNew.DataBean.Block block) {
        // item_id is turned into a string by concatenation, e.g. 12 becomes "12"; the last
        // argument is empty.
        CategoryClick.click(context, block.getType(), block.getItem_id() + "", "");
    }
}
