/*
 * Shows a three-column grid of goods for the category picked in a tab bar, loaded as a JSON array
 * from the server, and opens a bottom sheet with the item's pictures, text, type choices and model
 * choices when a cell or its price is tapped. mShopAsync fills shopList and rebuilds the
 * ShopAdapter whose clicks call showBottomSheet, which starts a second request that turns the
 * item's types and models into chips and records in isNullMap whether each group is empty.
 * CheckChipGroup reads isNullMap and the checked chips before the quantity, add-to-cart or pay
 * buttons act, while chip listeners write the chosen type, model and model price onto the shared
 * ShopBean. Hiding the sheet resets the quantity and unchecks both chip groups.
 */
package com.garvator.kaixue.View;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bmob.v3.BmobUser;

import com.github.ielse.imagewatcher.ImageWatcher;
import com.github.ielse.imagewatcher.ImageWatcherHelper;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.garvator.kaixue.Model.LoginOrRegister.User;
import com.garvator.kaixue.Model.Pay.CheckoutCounter;
import com.garvator.kaixue.Model.ShareIntent.ShareIntent;
import com.garvator.kaixue.Model.Shop.Model;
import com.garvator.kaixue.Model.Shop.ShopAdapter;
import com.garvator.kaixue.Model.Shop.ShopBean;
import com.garvator.kaixue.Model.Shop.Type;
import com.garvator.kaixue.R;
import com.garvator.kaixue.Utils.GetJson;
import com.garvator.kaixue.Utils.Path;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shop extends Fragment {
    /**
     * Sheet controller; its hidden state is what lets showBottomSheet open a new item, and
     * entering that state triggers CleanText.
     */
    BottomSheetBehavior behavior;
    ImageWatcher vImageWatcher;
    Button pay;
    TabLayout tabLayout;
    /**
     * Content view of the hosting activity, used as the anchor for every snackbar in this
     * fragment.
     */
    View androidview;
    TextView TypeText, ModelText;
    RecyclerView recyclerView;
    ShopAdapter shopAdapter;
    View bottom_sheet;
    /**
     * Goods of the tab loaded last; adapter clicks pass an index into this list, so the adapter
     * data and this list must be the same object.
     */
    List<ShopBean> shopList = new ArrayList<>();
    BGABanner bottonSheetImage;
    Button addtoCart, close, addCount, share;
    TextView bottonSheetName, bottonSheetContent, bottonSheetPrice;
    CoordinatorLayout coordinatorLayout;
    ChipGroup TypechipGroup, ModelchipGroup;
    /**
     * Base price of the item currently in the sheet, kept so it can be restored on the ShopBean
     * after a model chip overwrote the price and is then unchecked.
     */
    double priceBuffer = 0;
    // true when the current goods has no types / no models to choose from
    final Map<String, Boolean> isNullMap = new HashMap<>();
    /**
     * Filled in chip order, so a chip's id equals its index here; the model listener relies on
     * that.
     */
    final List<Model> modelsList = new ArrayList<>();
    final List<Type> typesList = new ArrayList<>();
    View.OnClickListener shareItem;
    String TAG = "Shop";
    /**
     * Endpoint prefixes built on Path.ip; callers append a suffix such as "type/1" or a goods id.
     */
    String shopurl = Path.ip + "goods/";
    String carturl = Path.ip + "cart/";
    String TypeUrl = Path.ip + "goodstype/goodsid/";
    String ModelUrl = Path.ip + "goodsmodel/goodsid/";
    /**
     * Quantity for the open item: starts at 1, grows with the count button, and CleanText sets it
     * back to 1; it is sent with both cart and pay requests.
     */
    int nowcount = 1;
    /**
     * Read once when the view is created; its mobile number serves as the userid of cart requests.
     */
    User user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        user = BmobUser.getCurrentUser(User.class);
        View view = inflater.inflate(R.layout.fragment_shop, container, false);
        initViews(view);
        // First load is category 1, matching tab 0, which initViews selects before adding the tab
        // listener.
        new mShopAsync().execute(shopurl + "type/1");
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Closing the sheet each time the fragment starts, so a returning user sees the grid
        // rather than a half-filled sheet.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d(TAG, "onSaveInstanceState: " + tabLayout.getSelectedTabPosition());
    }

    @SuppressLint("ResourceAsColor")
    private void initViews(View view) {
        Log.d(TAG, "initViews: ");
        // Snackbars are anchored to the activity's content view rather than this fragment's
        // layout.
        androidview = getActivity().findViewById(android.R.id.content);
        recyclerView = view.findViewById(R.id.shopRecyclerview);
        GridLayoutManager manager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.requestFocus();
        coordinatorLayout = view.findViewById(R.id.cl);
        bottom_sheet = coordinatorLayout.findViewById(R.id.bottomsheet);
        behavior = BottomSheetBehavior.from(bottom_sheet);
        // Starting hidden matters: showBottomSheet only fills and expands the sheet when it is
        // hidden.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Any way of hiding the sheet, whether dragging, the close button or setState,
                // resets the quantity and chips here.
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    CleanText();
                }
                Log.d(TAG, "onStateChanged: " + newState);
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        vImageWatcher = bottom_sheet.findViewById(R.id.imageWatcher);
        // The watcher used from here on is the one ImageWatcherHelper creates for the activity,
        // with the error picture and the Picasso-based loader defined at the end of this class.
        vImageWatcher = ImageWatcherHelper.with(getActivity())
                .setErrorImageRes(R.mipmap.error_picture)
                .setLoader(new loader())
                .create();
        vImageWatcher.setOnPictureLongPressListener(new ImageWatcher.OnPictureLongPressListener() {
            @Override
            public void onPictureLongPress(ImageView pictureView, Uri pictureUri, int position) {
                // Long-pressing a picture in the viewer shares a text containing that picture's
                // URI.
                new ShareIntent().share(getContext(), "这是我在大学帮挑选的商品\n" + pictureUri);
            }
        });
        bottonSheetImage = bottom_sheet.findViewById(R.id.bottonSheetImage);
        addtoCart = bottom_sheet.findViewById(R.id.addtocart);
        close = bottom_sheet.findViewById(R.id.close);
        pay = bottom_sheet.findViewById(R.id.pay);
        bottonSheetName = bottom_sheet.findViewById(R.id.item_name);
        bottonSheetContent = bottom_sheet.findViewById(R.id.bottonSheetContent);
        bottonSheetPrice = bottom_sheet.findViewById(R.id.item_price);
        addCount = bottom_sheet.findViewById(R.id.addcount);
        share = bottom_sheet.findViewById(R.id.share);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                // Reset also runs directly, in addition to the hidden-state callback above.
                CleanText();
            }
        });
        addCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count rises only after the required type and model are chosen, e.g. 1
                // becomes 2 and the button label shows the new number; there is no control here to
                // lower it.
                if (CheckChipGroup()) {
                    nowcount++;
                    addCount.setText("数量:" + nowcount);
                }
            }
        });
        tabLayout = view.findViewById(R.id.tablayout);
        // Selected before the listener is attached, so this select does not start a second load on
        // top of onCreateView's.
        tabLayout.getTabAt(0).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab position p loads category p+1, e.g. tab 2 requests shopurl + "type/3".
                switch (tab.getPosition()) {
                    case 0:
                        new mShopAsync().execute(shopurl + "type/1");
                        break;
                    case 1:
                        new mShopAsync().execute(shopurl + "type/2");
                        break;
                    case 2:
                        new mShopAsync().execute(shopurl + "type/3");
                        break;
                    case 3:
                        new mShopAsync().execute(shopurl + "type/4");
                        break;
                    case 4:
                        new mShopAsync().execute(shopurl + "type/5");
                        break;
                    case 5:
                        // For this tab the grid is emptied and redrawn at once, before the
                        // request; the other tabs only clear shopList in onPreExecute without
                        // notifying the adapter.
                        shopList.clear();
                        if (shopAdapter != null) shopAdapter.notifyDataSetChanged();
                        new mShopAsync().execute(shopurl + "type/6");
                    default:
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Chip groups and their labels are looked up in the fragment's view, not through
        // bottom_sheet.
        TypechipGroup = view.findViewById(R.id.TypechipGroup);
        ModelchipGroup = view.findViewById(R.id.ModelchipGroup);
        ModelText = view.findViewById(R.id.ModelText);
        TypeText = view.findViewById(R.id.TypeText);
    }

    /**
     * Clearing the chip groups fires their listeners with View.NO_ID, which resets typeName,
     * modelName and price on the ShopBean.
     */
    private void CleanText() {
        nowcount = 1;
        // The label shows the reset quantity right away.
        addCount.setText("数量:" + nowcount);
        // Unchecking fires the chip listeners installed by registerListenerAndUpdateShopBean,
        // which is how the bean's chosen type, model and price are undone.
        TypechipGroup.clearCheck();
        ModelchipGroup.clearCheck();
    }

    private void addItemToCart(int i) {
        // The bean is taken at call time, so the type, model and price written by the chip
        // listeners are the values sent.
        ShopBean row = shopList.get(i);
        class addItemToCartAsyncTask extends AsyncTask<String, Void, String> {
            String result = null;
            IOException error = null;

            @Override
            protected String doInBackground(String... strings) {
                try {
                    GetJson getJson = new GetJson();
                    Map<String, Object> map = new HashMap<>();
                    // The user's mobile phone number is the cart's user id.
                    String userid = user.getMobilePhoneNumber();
                    String name = row.getName();
                    String content = row.getContent();
                    String imageurl1 = row.getImageurl1();
                    String type = row.getType();
                    double price = row.getPrice();
                    Integer count = nowcount;
                    // If a model chip set the price, that price is used, e.g. price 12.5 with
                    // count 3 gives total 37.5.
                    double total = price * count;
                    String typeName=row.getTypeName();
                    String modelName=row.getModelName();
                    Log.d(TAG, "addItemToCart: getTypeName "+row.getTypeName());
                    Log.d(TAG, "addItemToCart: getModelName "+row.getModelName());

                    map.put("userid", userid);
                    map.put("name", name);
                    map.put("content", content);
                    map.put("imageurl1", imageurl1);
                    map.put("type", type);
                    map.put("price", price);
                    map.put("count", count);
                    map.put("total", total);
                    // Missing choices are sent as empty strings rather than null.
                    map.put("typeName", typeName==null ? "":typeName );
                    map.put("modelName",modelName==null ? "":modelName );
                    Log.d(TAG, " typeName put"+(typeName==null ? "":typeName ));
                    Log.d(TAG, " modelName put"+(modelName==null ? "":modelName ));

                    // only add when the goods is not yet in the user's cart
                    String checkedResult = getJson.Get(carturl + "name/" + name + "/userid/" + userid, "GET", null);
                    Log.d(TAG, "checkedResult：" + checkedResult);
                    if (checkedResult.isEmpty())
                        result = getJson.Get(strings[0], "PUT", map);

                } catch (IOException e) {
                    error = e;
                    e.printStackTrace();
                }
                return result;
            }


            @Override
            protected void onPostExecute(String string) {
                // A request that threw IOException is shown as a failure; any other null result
                // means the item was already present.
                if (error != null) {
                    Snackbar.make(androidview, "添加失败", Snackbar.LENGTH_LONG).show();
                } else if (string == null) {
                    Snackbar.make(androidview, "该商品已在购物车", Snackbar.LENGTH_LONG).show();
                    CleanText();
                } else {
                    // Broadcast so that a receiver for this action can refresh the cart;
                    // getActivity must be attached here.
                    Intent intent = new Intent("com.garvator.cartupdate");
                    Objects.requireNonNull(getActivity()).sendBroadcast(intent);
                    Snackbar.make(androidview, "成功添加到购物车", Snackbar.LENGTH_LONG).show();
                    CleanText();
                }
            }
        }
        // Runs the check and the PUT off the main thread; the result is handled on it.
        new addItemToCartAsyncTask().execute(carturl);
    }

    /**
     * Toggles the sheet: tapping any cell while it is open closes it instead of switching items;
     * the size check keeps shopList.get(i) within a loaded list.
     */
    private void showBottomSheet(BottomSheetBehavior behavior, final int i) {
        if (behavior.getState() == BottomSheetBehavior.STATE_HIDDEN && shopList.size() > 0) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            final ShopBean shopBean = shopList.get(i);
            // Saved before the type and model request starts, since a model chip may later replace
            // the bean's price.
            priceBuffer = shopBean.getPrice();
            try {
                // Returns as soon as the background request is started; the chips appear when it
                // finishes.
                analyzeGoodsDetails(shopBean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Replaced on every opening so sharing describes the item now shown, with name, price
            // and first image URL.
            shareItem = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.d(TAG, "onClick: ");
                    new ShareIntent().share(getContext(), "这是我在大学帮挑选的商品:\n" + shopBean.getName()
                            + "\n" + shopBean.getPrice() + "\n" + shopBean.getImageurl1());
                }
            };
            share.setOnClickListener(shareItem);
            // All three image URLs are given to the banner in order, whether set or not.
            List<Object> mImageUrlList = new ArrayList<>();
            mImageUrlList.add(shopBean.getImageurl1());
            mImageUrlList.add(shopBean.getImageurl2());
            mImageUrlList.add(shopBean.getImageurl3());
            bottonSheetImage.setAdapter(new BGABanner.Adapter() {
                @Override
                public void fillBannerItem(BGABanner banner, View itemView, @Nullable Object model, int position) {
                    // Each banner item is an ImageView filled by Picasso from the URL string.
                    Picasso.with(getContext()).load(String.valueOf(model)).into((ImageView) itemView);
                }
            });

            bottonSheetImage.setDelegate(new BGABanner.Delegate() {
                @Override
                public void onBannerItemClick(BGABanner banner, View view, @Nullable Object model, int index) {
                    // The viewer receives only the tapped picture, at position 0, with its URI.
                    SparseArray<ImageView> imageInfo = new SparseArray<>();
                    final ImageView vInput = (ImageView) view;
                    imageInfo.put(0, vInput);
                    final List<Uri> mThumbnailUrlList = new ArrayList<>();
                    mThumbnailUrlList.add(Uri.parse(String.valueOf(model)));
                    vImageWatcher.setLoader(new loader());
                    vImageWatcher.show(vInput, imageInfo, mThumbnailUrlList);
                }
            });

            bottonSheetImage.setData(mImageUrlList,null);
            bottonSheetName.setText(shopBean.getName());
            bottonSheetImage.startAutoPlay();
            bottonSheetContent.setText(shopBean.getContent());

            // Set anew for each opening so the click adds the current index i, not one from an
            // earlier item.
            addtoCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckChipGroup()) {
                        addItemToCart(i);
                    }
                }
            });

            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CheckChipGroup()) {
                        // Pays for the bean as currently chosen with nowcount, then resets the
                        // sheet's choices and quantity.
                        new CheckoutCounter().showPayDialog(getContext(), shopBean, nowcount);
                        CleanText();
                    }
                }
            });

        } else behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void analyzeGoodsDetails(final ShopBean shopBean) throws JSONException {
        // Single-element arrays let the inner task change the flags; true means the group has no
        // options and needs no choice.
        final boolean[] modelFlag = {true};
        final boolean[] typeFlag = {true};
        // Both requests are keyed by the goods id, e.g. TypeUrl + 7 for goods 7.
        final String typeUrl = TypeUrl + shopBean.getId();
        final String modelUrl = ModelUrl + shopBean.getId();
        class goodsTypeAndModelAsyncTask extends AsyncTask<String, Void, Map> {

            @Override
            protected void onPreExecute() {
                typeFlag[0] = true;
                modelFlag[0] = true;
                // Stored now, so taps before the reply, or after a failed one, find flags.
                isNullMap.put("type", typeFlag[0]);
                isNullMap.put("model", modelFlag[0]);
                // Labels hidden and chips and lists emptied so nothing from the previously opened
                // item remains.
                ModelText.setVisibility(View.GONE);
                TypeText.setVisibility(View.GONE);
                TypechipGroup.removeAllViews();
                ModelchipGroup.removeAllViews();
                modelsList.clear();
                typesList.clear();
            }

            @Override
            protected Map<String, String> doInBackground(String... strings) {
                // If a request throws, the map stays empty: onPostExecute skips parsing, and the
                // flags stored in onPreExecute leave both groups without a required choice.
                Map<String, String> map = new HashMap<>();
                try {
                    GetJson getJson = new GetJson();
                    // The two requests run one after the other on the same background thread,
                    // types first.
                    String typeResult = getJson.Get(strings[0], "GET", null);
                    String modelResult = getJson.Get(strings[1], "GET", null);
                    Log.d(TAG, "doInBackground: " + strings[0]);
                    Log.d(TAG, "doInBackground: " + typeResult);
                    map.put("type", typeResult);
                    map.put("model", modelResult);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return map;
            }

            @Override
            protected void onPostExecute(Map map) {
                // An empty map means a request threw, so no chips are built and the flags keep
                // their onPreExecute values.
                if(!map.isEmpty()) {
                    try {
                        // Both arrays are parsed before any flag changes, so malformed JSON in
                        // either one leaves both flags true and no chips.
                        final JSONArray typeArray = new JSONArray(map.get("type").toString());
                        final JSONArray modelArray = new JSONArray(map.get("model").toString());
                        Log.d(TAG, "onPostExecute: " + typeArray);
                        if (typeArray.length() != 0) {
                            TypeText.setVisibility(View.VISIBLE);
                            // Options exist, so CheckChipGroup will now require a type chip.
                            typeFlag[0] = false;
                            isNullMap.put("type", typeFlag[0]);
                            for (int j = 0; j < typeArray.length(); j++) {
                                JSONObject jsonObject = typeArray.getJSONObject(j);
                                final String typeName = jsonObject.getString("typeName");
                                final Type type = new Type();
                                type.setTypeName(typeName);
                                typesList.add(type);
                                Chip chip = new Chip(new ContextThemeWrapper(getActivity(), R.style.Widget_MaterialComponents_Chip_Entry));
                                // Chip id j is the index of this type in typesList, which the type
                                // listener uses to look it up.
                                chip.setId(j);
                                chip.setText(typeName);
                                chip.setCheckable(true);
                                TypechipGroup.addView(chip);
                                Log.d(TAG, typeName);
                            }
                        } else {
                            TypeText.setVisibility(View.GONE);
                            // No type options: the label stays hidden and no type choice is
                            // required.
                            typeFlag[0] = true;
                            isNullMap.put("type", typeFlag[0]);
                        }
                        if (modelArray.length() != 0) {
                            modelFlag[0] = false;
                            isNullMap.put("model", modelFlag[0]);
                            ModelText.setVisibility(View.VISIBLE);
                            for (int i = 0; i < modelArray.length(); i++) {
                                JSONObject jsonObject = modelArray.getJSONObject(i);
                                final String modelName = jsonObject.getString("modelName");
                                // Each model carries its own price, which replaces the item's
                                // price when that chip is checked.
                                final double price = jsonObject.getDouble("price");
                                final Model model = new Model();
                                model.setModelName(modelName);
                                model.setPrices(price);
                                modelsList.add(model);
                                Chip chip = new Chip(new ContextThemeWrapper(getActivity(), R.style.Widget_MaterialComponents_Chip_Entry));
                                // As with types, chip id i is the index in modelsList.
                                chip.setId(i);
                                chip.setText(modelName);
                                chip.setCheckable(true);
                                ModelchipGroup.addView(chip);
                                Log.d(TAG, modelName + price);
                            }
                        } else {
                            ModelText.setVisibility(View.GONE);
                            modelFlag[0] = true;
                            isNullMap.put("model", modelFlag[0]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Listeners are registered after the flags are settled, including when parsing was
                // skipped.
                registerListenerAndUpdateShopBean(shopBean);
            }
        }

        new goodsTypeAndModelAsyncTask().execute(typeUrl, modelUrl);
    }


    /**
     * Returns true when every group that has options has a checked chip (View.NO_ID means none);
     * the both-missing case is tested first so the message asks for both.
     */
    private boolean CheckChipGroup() {
        // Both isNullMap keys are present here, because the buttons that call this live in the
        // sheet, and onPreExecute stores the keys synchronously when showBottomSheet starts the
        // request. Example: types exist, models do not, no type chip checked, so the first branch
        // fails on the model flag and the second returns false.
        if (TypechipGroup.getCheckedChipId() == View.NO_ID && ModelchipGroup.getCheckedChipId() == View.NO_ID && !isNullMap.get("type") && !isNullMap.get("model")) {
            Snackbar.make(androidview, "选择类型和规格", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (TypechipGroup.getCheckedChipId() == View.NO_ID && !isNullMap.get("type")) {
            Snackbar.make(androidview, "选择类型", Snackbar.LENGTH_SHORT).show();
            return false;
        } else if (ModelchipGroup.getCheckedChipId() == View.NO_ID && !isNullMap.get("model")) {
            Snackbar.make(androidview, "选择规格", Snackbar.LENGTH_SHORT).show();
            return false;
        } else return true;
    }

    /**
     * A listener is installed only for a group that has options for this item; checkedId is used
     * directly as a list index.
     */
    private void registerListenerAndUpdateShopBean(final ShopBean shopBean) {
        if (!isNullMap.get("type"))
            TypechipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    if (checkedId != View.NO_ID) {
                        // Checked chip j names typesList entry j; unchecking sets the bean's type
                        // back to null.
                        shopBean.setTypeName(typesList.get(checkedId).getTypeName());
                        Log.d(TAG, "onCheckedChanged:  type " + typesList.get(checkedId).getTypeName());
                    } else shopBean.setTypeName(null);
                }
            });
        if (!isNullMap.get("model"))
            ModelchipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ChipGroup group, int checkedId) {
                    if (checkedId != View.NO_ID) {
                        final Model model = modelsList.get(checkedId);
                        // E.g. a model priced 20.0 shows "20.0" and sets the bean's price to 20.0;
                        // unchecking restores priceBuffer on the bean and hides the label.
                        bottonSheetPrice.setText(String.valueOf(model.getPrices()));
                        bottonSheetPrice.setVisibility(View.VISIBLE);
                        shopBean.setModelName(model.getModelName());
                        shopBean.setPrice(model.getPrices());
                        Log.d(TAG, "onCheckedChanged:  model " + modelsList.get(checkedId).getModelName());
                    } else {
                        // INVISIBLE keeps the label's space in the layout while hiding the price.
                        bottonSheetPrice.setVisibility(View.INVISIBLE);
                        bottonSheetPrice.setText(String.valueOf(priceBuffer));
                        shopBean.setModelName(null);
                        shopBean.setPrice(priceBuffer);
                    }
                }
            });
    }

    /**
     * Loads one category's goods; on IOException the result is null and only the clear done in
     * onPreExecute takes effect.
     */
    class mShopAsync extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            GetJson getJson = new GetJson();
            String result = null;
            try {
                result = getJson.Get(strings[0], "GET", null);

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Cleared before the request goes out; the adapter is not notified here.
            shopList.clear();
        }

        @Override
        protected void onPostExecute(String s) {
            if (s != null) {
                // Emptied again, since a load for another tab may have filled it in the meantime.
                shopList.clear();
                try {
                    // Each element must have id, name, content, type, price and three image URLs;
                    // a missing key stops parsing at that element, keeping the beans already
                    // added.
                    JSONArray jsonArray = new JSONArray(s);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        final Integer id = jsonObject.getInt("id");
                        final String name = jsonObject.getString("name");
                        final String content = jsonObject.getString("content");
                        final String type = jsonObject.getString("type");
                        final double price = jsonObject.getDouble("price");
                        final String imageurl1 = jsonObject.getString("imageurl1");
                        final String imageurl2 = jsonObject.getString("imageurl2");
                        final String imageurl3 = jsonObject.getString("imageurl3");
                        ShopBean shopBean = new ShopBean();
                        shopBean.setId(id);
                        shopBean.setName(name);
                        shopBean.setContent(content);
                        shopBean.setType(type);
                        shopBean.setPrice(price);
                        shopBean.setImageurl1(imageurl1);
                        shopBean.setImageurl2(imageurl2);
                        shopBean.setImageurl3(imageurl3);
                        shopList.add(shopBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A new adapter is built for every load, and both a cell click and a price click
                // open the sheet for that index.
                shopAdapter = new ShopAdapter(shopList);
                shopAdapter.setOnItemClickListener(new ShopAdapter.OnItemClickListener() {
                    @Override
                    public void OnItemClick(final int i) {
                        showBottomSheet(behavior, i);
                    }
                });

                shopAdapter.setOnPriceClickListener(new ShopAdapter.OnPriceClickListener() {
                    @Override
                    public void OnItemClick(int i) {
                        showBottomSheet(behavior, i);
                    }
                });
                recyclerView.setAdapter(shopAdapter);
                shopAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Loads a picture for the viewer by letting Picasso fill a throwaway ImageView and passing its
     * drawable on; the callback is called only on success.
     */
    class loader implements ImageWatcher.Loader {
        @Override
        public void load(Context context, Uri uri, final ImageWatcher.LoadCallback lc) {
            final ImageView picture = new ImageView(context);
            Picasso.with(context).load(uri).into(picture, new Callback.EmptyCallback() {
                @Override
                public void onSuccess() {
                    lc.onResourceReady(picture.getDrawable());
                }
            });
        }
    }
}
