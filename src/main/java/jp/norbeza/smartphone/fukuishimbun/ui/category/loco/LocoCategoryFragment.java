/*
 * Shows a scrolling list of local-information cards inside a pull-to-refresh layout: section
 * headers, a last-update line, today's and tomorrow's weather, and UV, blood, asterism and fortune
 * cards. onCreateView inflates the layout and keeps the refresh layout and RecyclerView, initViews
 * creates the presenter, and onStart calls its loadData. showRows, the view-contract method,
 * receives a row list plus a string map and a bitmap map, and installs a new LocoAdapter over
 * them. The adapter maps each row's numeric type to a view type, builds the matching holder and
 * fills it from fixed map keys. A pull-to-refresh gesture runs refreshData, which passes the
 * refresh layout to the listener given to setListener.
 */
package jp.norbeza.smartphone.fukuishimbun.ui.category.loco;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.norbeza.smartphone.fukuishimbun.CategoryActivity;
import jp.norbeza.smartphone.fukuishimbun.base.BaseFragment;
import jp.norbeza.smartphone.fukuishimbun.realm.UserDao;
import jp.norbeza.smartphone.fukuishimbun.utils.DebugLog;
import jp.norbeza.smartphone.fukuishimbun.utils.FileStorage;
import jp.norbeza.smartphone.fukuishimbun.widget.SwipeRefreshHintLayout;
import jp.co.kochinews.smartphone.R;

public class LocoCategoryFragment extends BaseFragment<LocoPresenter> implements LocoContract.LocoViewContract {
    // インスタンス生成
    public static LocoCategoryFragment newInstance(Bundle bundle) {
        // Stores the bundle as the fragment's arguments, which Android keeps when it recreates the
        // fragment.
        LocoCategoryFragment fragment = new LocoCategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    // データ更新レスナー
    public interface TabSwipeListener {
        /**
         * Gets the fragment's own refresh layout. This fragment never calls setRefreshing(false)
         * itself, so whoever holds this layout ends the spinner.
         */
        void tabToLast(SwipeRefreshLayout refreshLayout);
    }

    private TabSwipeListener listener;
    /**
     * Public and assigned in onCreateView; null before that runs.
     */
    public SwipeRefreshLayout refreshLayout;
    private SwipeRefreshHintLayout hintLayout;
    private RecyclerView recyclerView;
    /**
     * The list last passed to showRows; the adapter holds this same list reference.
     */
    private List<LocoMenuItem> rows;
    /**
     * Replaced by a new adapter on every showRows call.
     */
    private LocoAdapter adapter;

    /**
     * Only header rows read their own item fields (title, subTitle). Every other card reads fixed
     * keys from stringMap and bitmapMap, so two rows of the same type show identical content.
     */
    private class LocoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
         * onBindViewHolder, so they must stay distinct. Today and tomorrow share WeatherViewHolder
         * but keep separate ids so binding can pick different map keys.
         */
        final int TYPE_HEADER = 0;
        final int TYPE_DATE = 1;
        final int TYPE_WEATHER_TODAY = 2;
        final int TYPE_WEATHER_TOMORROW = 3;
        final int TYPE_UV = 4;
        final int TYPE_BLOOD = 5;
        final int TYPE_ASTERISM = 6;
        final int TYPE_FORTUNE = 7;

        private Context context;
        private List<LocoMenuItem> items;
        /**
         * These empty initial maps are replaced in the constructor, which stores the caller's map
         * references. Later changes to those maps show up on the next bind.
         */
        private HashMap<String,String> stringMap = new HashMap<String, String>();
        private HashMap<String,Bitmap> bitmapMap = new HashMap<String,Bitmap>();

        public LocoAdapter(Context context, final List<LocoMenuItem> items, HashMap<String,String> stringMap, HashMap<String,Bitmap> bitmapMap) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** ContentAdapter ****");
            this.context = context;
            this.items = items;
            this.stringMap = stringMap;
            this.bitmapMap = bitmapMap;
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            // Any type value not listed below, for example 11 or 0, falls through to TYPE_HEADER,
            // so an unknown row renders as a section header showing its title.
            switch (items.get(position).type) {
                case 16: // 今日の天気
                    type = TYPE_WEATHER_TODAY;
                    break;
                case 17: // 明日の天気
                    type = TYPE_WEATHER_TOMORROW;
                    break;
                case 14: // 血液
                    type = TYPE_BLOOD;
                    break;
                case 13: // 紫外線
                    type = TYPE_UV;
                    break;
                case 15: // 星占い
                    type = TYPE_ASTERISM;
                    break;
                case 18: // 運勢
                    type = TYPE_FORTUNE;
                    break;
                case 10: // 最終更新日時
                    type = TYPE_DATE;
                    break;
                default: // セクションヘッダ
                    type = TYPE_HEADER;
            }

            return type;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Stays null only for a viewType outside 0–7, which getItemViewType never returns.
            RecyclerView.ViewHolder holder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    holder = new HeaderViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case TYPE_DATE:
                    holder = new DateViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case TYPE_WEATHER_TODAY:
                case TYPE_WEATHER_TOMORROW:
                    holder = new WeatherViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case TYPE_BLOOD:
                    holder = new BloodViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case TYPE_UV:
                    holder = new UvViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case TYPE_ASTERISM:
                    holder = new AsterismViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
                case TYPE_FORTUNE:
                    holder = new FortuneViewHolder(LayoutInflater.from(parent.getContext()), parent);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DebugLog.debug(DebugLog.getCallerLocation(), "**** onBindViewHolder ****");

            SimpleDateFormat sdf;

            // The view type is worked out again from the position, and each branch checks the
            // holder's class before casting. A holder of another class is then left unbound rather
            // than throwing ClassCastException.
            switch (getItemViewType(position)) {
                case TYPE_HEADER:
                    if (holder instanceof HeaderViewHolder) {
                        final HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                        if (headerViewHolder != null) {
                            final LocoMenuItem item = items.get(position);
                            headerViewHolder.headerText.setText(item.title);
                            // A null or empty subTitle hides the subheader. The else branch has to
                            // set VISIBLE again because a recycled holder may have been hidden by
                            // an earlier row.
                            if (item.subTitle == null || item.subTitle.isEmpty()) {
                                headerViewHolder.subHeaderText.setVisibility(View.GONE);
                            } else {
                                headerViewHolder.subHeaderText.setVisibility(View.VISIBLE);
                                headerViewHolder.subHeaderText.setText(item.subTitle);
                            }
                        }
                    }
                    break;
                case TYPE_DATE:
                    if (holder instanceof DateViewHolder) {
                        final DateViewHolder dateViewHolder = (DateViewHolder)holder;
                        if (dateViewHolder != null) {
                            final UserDao userDao = UserDao.getInstance();
                            // If formatting throws, for example on a null date, the exception is
                            // only printed and the holder's text stays as it was.
                            final Date date = userDao.getDPackageLastDate();

                            // Pattern gives a zero-padded year/month/day and 24-hour time with
                            // seconds.
                            sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.JAPAN);
                            try {
                                dateViewHolder.dateText.setText(String.format("最終更新日：%s", sdf.format(date)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case TYPE_WEATHER_TODAY:
                    if (holder instanceof WeatherViewHolder) {
                        final WeatherViewHolder weatherViewHolder = (WeatherViewHolder)holder;
                        if (weatherViewHolder != null) {
                            try {
                                final Calendar calendar = Calendar.getInstance();
                                // Computed at bind time from the device clock and time zone. Under
                                // Locale.JAPAN, (E) puts the short Japanese weekday in parentheses
                                // after month/day.
                                sdf = new SimpleDateFormat("MM/dd(E)", Locale.JAPAN);
                                final String x = sdf.format(calendar.getTime());
                                weatherViewHolder.dateText.setText("今日 " + x);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Today uses weatherTxt1_2 for the status and the weatherTxt2_* keys
                            // for temperatures and rain. A missing key yields null: setText shows
                            // that as empty, while the two builders turn it into placeholders.
                            weatherViewHolder.statusText.setText(stringMap.get("weatherTxt1_2"));
                            // weatherTxt2_1_1 fills the high and weatherTxt2_1_2 the low. For
                            // example, "28" shows as a bold 28 with a smaller " ℃", and null shows
                            // "--- ℃".
                            weatherViewHolder.highTempText.setText(buildTemperatureText(stringMap.get("weatherTxt2_1_1")));
                            weatherViewHolder.lowTempText.setText(buildTemperatureText(stringMap.get("weatherTxt2_1_2")));
                            // The four rain keys _2_1 to _2_4 go to the 0–6, 6–12, 12–18 and 18–24
                            // slots in that order.
                            weatherViewHolder.rain0to6Text.setText(buildPercentText(stringMap.get("weatherTxt2_2_1")));
                            weatherViewHolder.rain6to12Text.setText(buildPercentText(stringMap.get("weatherTxt2_2_2")));
                            weatherViewHolder.rain12to18Text.setText(buildPercentText(stringMap.get("weatherTxt2_2_3")));
                            weatherViewHolder.rain18to24Text.setText(buildPercentText(stringMap.get("weatherTxt2_2_4")));

                            try {
                                // Today's picture comes from weatherImageView1; tomorrow's comes
                                // from weatherImageView2.
                                final Bitmap bitmap = bitmapMap.get("weatherImageView1");
                                weatherViewHolder.weatherImage.setImageBitmap(bitmap);
                                weatherViewHolder.weatherImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case TYPE_WEATHER_TOMORROW:
                    if (holder instanceof WeatherViewHolder) {
                        final WeatherViewHolder weatherViewHolder = (WeatherViewHolder)holder;
                        if (weatherViewHolder != null) {
                            try {
                                final Calendar calendar = Calendar.getInstance();
                                // Adding one DATE rolls over month and year ends, so tomorrow's
                                // label stays correct on the last day of a month.
                                calendar.add(Calendar.DATE, 1);
                                sdf = new SimpleDateFormat("MM/dd(E)", Locale.JAPAN);
                                final String x = sdf.format(calendar.getTime());
                                weatherViewHolder.dateText.setText("明日 " + x);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Tomorrow reads its temperatures and rain chances from the
                            // weatherTxt4_* keys. Its status text comes from weatherTxt3_2.
                            weatherViewHolder.statusText.setText(stringMap.get("weatherTxt3_2"));
                            weatherViewHolder.highTempText.setText(buildTemperatureText(stringMap.get("weatherTxt4_1_1")));
                            weatherViewHolder.lowTempText.setText(buildTemperatureText(stringMap.get("weatherTxt4_1_2")));
                            weatherViewHolder.rain0to6Text.setText(buildPercentText(stringMap.get("weatherTxt4_2_1")));
                            weatherViewHolder.rain6to12Text.setText(buildPercentText(stringMap.get("weatherTxt4_2_2")));
                            weatherViewHolder.rain12to18Text.setText(buildPercentText(stringMap.get("weatherTxt4_2_3")));
                            weatherViewHolder.rain18to24Text.setText(buildPercentText(stringMap.get("weatherTxt4_2_4")));

                            try {
                                final Bitmap bitmap = bitmapMap.get("weatherImageView2");
                                weatherViewHolder.weatherImage.setImageBitmap(bitmap);
                                weatherViewHolder.weatherImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case TYPE_BLOOD:
                    if (holder instanceof BloodViewHolder) {
                        final BloodViewHolder bloodViewHolder = (BloodViewHolder)holder;
                        if (bloodViewHolder != null) {
                            // Blood card: title from bloodTxt1_1, detail from bloodTxt1_2, advice
                            // from bloodTxt2_1, picture from bloodImageView.
                            bloodViewHolder.titleText.setText(stringMap.get("bloodTxt1_1"));
                            bloodViewHolder.detailText.setText(stringMap.get("bloodTxt1_2"));
                            bloodViewHolder.adviceText.setText(stringMap.get("bloodTxt2_1"));
                            try {
                                final Bitmap bitmap = bitmapMap.get("bloodImageView");
                                bloodViewHolder.imageView.setImageBitmap(bitmap);
                                bloodViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case TYPE_UV:
                    if (holder instanceof UvViewHolder) {
                        final UvViewHolder uvViewHolder = (UvViewHolder)holder;
                        if (uvViewHolder != null) {
                            // The UV card has only a title and an advice line plus a picture; its
                            // layout has no detail view.
                            uvViewHolder.titleText.setText(stringMap.get("uvTxt1_1"));
                            uvViewHolder.adviceText.setText(stringMap.get("uvTxt2_1"));
                            try {
                                final Bitmap bitmap = bitmapMap.get("uvImageView");
                                uvViewHolder.imageView.setImageBitmap(bitmap);
                                uvViewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case TYPE_ASTERISM:
                    if (holder instanceof AsterismViewHolder) {
                        final AsterismViewHolder viewHolder = (AsterismViewHolder)holder;
                        if (viewHolder != null) {
                            // Asterism card: same three-text-plus-image shape as the blood card,
                            // with asterism* keys.
                            viewHolder.titleText.setText(stringMap.get("asterismTxt1_1"));
                            viewHolder.detailText.setText(stringMap.get("asterismTxt1_2"));
                            viewHolder.adviceText.setText(stringMap.get("asterismTxt2_1"));
                            try {
                                final Bitmap bitmap = bitmapMap.get("asterismImageView");
                                viewHolder.imageView.setImageBitmap(bitmap);
                                viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
                case TYPE_FORTUNE:
                    if (holder instanceof FortuneViewHolder) {
                        final FortuneViewHolder viewHolder = (FortuneViewHolder)holder;
                        if (viewHolder != null) {
                            // The fortune card sets only title and advice and has no picture.
                            viewHolder.titleText.setText(stringMap.get("fortuneTxt1_1"));
                            viewHolder.adviceText.setText(stringMap.get("fortuneTxt2_1"));
                        }
                    }
                    break;
            }
        }

        /**
         * The value, or "---" when null or empty, is bolded in its own builder, and the " ℃" unit
         * gets a separate 0.7 size span. Appending the two keeps the bold off the unit and the
         * smaller size off the value.
         */
        private SpannableStringBuilder buildTemperatureText(String text) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(text == null || text.isEmpty()) {
                builder.append("---");
            } else {
                builder.append(text);
            }

            StyleSpan bodySpan = new StyleSpan(Typeface.BOLD);
            // EXCLUSIVE_EXCLUSIVE stops text appended after this range from taking on the bold
            // span.
            builder.setSpan(bodySpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder unit = new SpannableStringBuilder(" ℃");
            RelativeSizeSpan unitSpan = new RelativeSizeSpan(0.7f);
            unit.setSpan(unitSpan, 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            SpannableStringBuilder result = new SpannableStringBuilder();
            result.append(builder).append(unit);

            return result;
        }

        /**
         * Unlike temperatures, there is no bold. Null, empty or a literal "--" becomes a bare "--"
         * with no unit; for example "30" becomes "30" followed by a smaller " %".
         */
        private SpannableStringBuilder buildPercentText(String text) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            if(text == null || text.isEmpty() || "--".equals(text)) {
                builder.append("--");
            } else {
                SpannableStringBuilder unit = new SpannableStringBuilder(" %");
                RelativeSizeSpan unitSpan = new RelativeSizeSpan(0.7f);
                unit.setSpan(unitSpan, 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                builder.append(new SpannableStringBuilder(text));
                builder.append(unit);
            }

            return builder;
        }
    }

    /** ヘッダ用ViewHolder */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView headerText;
        public TextView subHeaderText;

        public HeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
            // attachToRoot is false because RecyclerView adds item views itself; passing parent
            // still lets the layout's own params apply.
            super(inflater.inflate(R.layout.category_item_loco_header, parent, false));

            // Views are looked up once and cached here. Each id must exist in its layout, or
            // findViewById returns null and binding later fails on setText.
            headerText = (TextView) itemView.findViewById(R.id.labelHeaderTxt);
            subHeaderText = (TextView) itemView.findViewById(R.id.labelSubHeaderTxt);
        }
    }

    /** 最終更新日時用ViewHolder */
    private static class DateViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;

        public DateViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_loco1, parent, false));

            dateText = (TextView) itemView.findViewById(R.id.labelTxtDate);
        }
    }

    /** 天気予報用ViewHolder */
    private class WeatherViewHolder extends RecyclerView.ViewHolder {
        /**
         * One holder type serves both weather rows; which keys fill it is chosen in
         * onBindViewHolder.
         */
        public TextView dateText,
                statusText,
                highTempText,
                lowTempText,
                rain0to6Text,
                rain6to12Text,
                rain12to18Text,
                rain18to24Text;
        public ImageView weatherImage;

        private WeatherViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_loco2, parent, false));

            dateText = (TextView) itemView.findViewById(R.id.weatherTxtDate);
            statusText = (TextView) itemView.findViewById(R.id.weatherTxtStatus);
            highTempText = (TextView) itemView.findViewById(R.id.label_highest_temperature);
            lowTempText = (TextView) itemView.findViewById(R.id.label_lowest_temperature);
            rain0to6Text = (TextView) itemView.findViewById(R.id.label_rainy_percent_0_6);
            rain6to12Text = (TextView) itemView.findViewById(R.id.label_rainy_percent_6_12);
            rain12to18Text = (TextView) itemView.findViewById(R.id.label_rainy_percent_12_18);
            rain18to24Text = (TextView) itemView.findViewById(R.id.label_rainy_percent_18_24);
            weatherImage = (ImageView) itemView.findViewById(R.id.weatherImageView);
        }
    }

    /** 紫外線情報用ViewHolder */
    public static class UvViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, adviceText;
        public ImageView imageView;

        private UvViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_loco3, parent, false));

            titleText = (TextView) itemView.findViewById(R.id.uvTxtTitle);
            adviceText = (TextView) itemView.findViewById(R.id.uvTxt2_1);
            imageView = (ImageView) itemView.findViewById(R.id.uvImageView);
        }
    }

    /** 血液情報用ViewHolder */
    public static class BloodViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, detailText, adviceText;
        public ImageView imageView;

        private BloodViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_loco4, parent, false));

            titleText = (TextView) itemView.findViewById(R.id.bloodTxt1_1);
            detailText = (TextView) itemView.findViewById(R.id.bloodTxt1_2);
            adviceText = (TextView) itemView.findViewById(R.id.bloodTxt2_1);
            imageView = (ImageView) itemView.findViewById(R.id.bloodImageView);
        }
    }

    /** 星占い用ViewHolder */
    public static class AsterismViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, detailText, adviceText;
        public ImageView imageView;

        private AsterismViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_loco5, parent, false));

            titleText = (TextView) itemView.findViewById(R.id.asterismTxt1_1);
            detailText = (TextView) itemView.findViewById(R.id.asterismTxt1_2);
            adviceText = (TextView) itemView.findViewById(R.id.asterismTxt2_1);
            imageView = (ImageView) itemView.findViewById(R.id.asterismImageView);
        }
    }

    /** 運勢用ViewHolder */
    public static class FortuneViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText, detailText, adviceText;

        private FortuneViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.category_item_loco6, parent, false));

            titleText = (TextView) itemView.findViewById(R.id.fortuneTxt1_1);
            detailText = (TextView) itemView.findViewById(R.id.fortuneTxt1_2);
            adviceText = (TextView) itemView.findViewById(R.id.fortuneTxt2_1);
        }
    }

    /**
     * 更新リスナー呼び出し
     */
    private void refreshData() {
        // Does nothing until setListener has been called. The host activity must be a
        // CategoryActivity, since the cast is unchecked. isUpdating is set before the listener
        // runs.
        if (listener != null) {
            final CategoryActivity ca = (CategoryActivity)getActivity();
            ca.isUpdating = true;
            // The refresh layout passed here is the one already showing the spinner from the
            // swipe.
            listener.tabToLast(this.refreshLayout);
        }
    }

    // 更新リスナーの設定
    public void setListener(TabSwipeListener listener) {
        // Replaces any earlier listener. With null, a swipe still shows the spinner but
        // refreshData does nothing.
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        // Must run before onStart, since onStart calls presenter.loadData without a null check.
        presenter = new LocoPresenter(this.getContext());
    }

    @Override
    public void showRows(List<LocoMenuItem> rowList, HashMap<String,String> stringMap, HashMap<String,Bitmap> bitmapMap) {
        // Needs onCreateView to have run, because recyclerView is assigned there. Each call builds
        // a new adapter and layout manager rather than updating the old ones.
        rows = rowList;
        DebugLog.debug(DebugLog.getCallerLocation(), "rowList=[" + rows + "]");

        adapter = new LocoAdapter(recyclerView.getContext(), rows, stringMap, bitmapMap);
        recyclerView.setAdapter(adapter);
        // Tells RecyclerView that adapter content changes do not change its own size.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLog.debug(DebugLog.getCallerLocation(), "**** onCreateView ****");

        // The inflated root must be a RelativeLayout or this cast throws.
        RelativeLayout root = (RelativeLayout) inflater.inflate(R.layout.category_item_loco_recycler_view, container, false);
        this.refreshLayout = root.findViewById(R.id.refresh);

        // リフレッシュレイアウト色
        switch (FileStorage.getDefaultValue()) {
            case 1:
                this.refreshLayout.setColorSchemeResources(R.color.white);// 更新ｱｲｺﾝ(枠内)
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_passport); // 更新ｱｲｺﾝ(枠)
                break;
            case 2:
                this.refreshLayout.setColorSchemeResources(R.color.white);// 更新ｱｲｺﾝ(枠内)
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_fast); // 更新ｱｲｺﾝ(枠)
                break;
            case 3:
                this.refreshLayout.setColorSchemeResources(R.color.white);// 更新ｱｲｺﾝ(枠内)
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.color_dkan); // 更新ｱｲｺﾝ(枠)
                break;
            default:
                this.refreshLayout.setColorSchemeResources(R.color.white);// 更新ｱｲｺﾝ(枠内)
                this.refreshLayout.setProgressBackgroundColorSchemeResource(R.color.colorPrimaryDark); // 更新ｱｲｺﾝ(枠)
        }
        this.refreshLayout.setSize(SwipeRefreshLayout.LARGE);
        // Each completed swipe gesture calls refreshData.
        this.refreshLayout.setOnRefreshListener(this::refreshData);

        // Looked up inside refreshLayout, so recycler_view must be a descendant of the refresh
        // view.
        recyclerView = refreshLayout.findViewById(R.id.recycler_view);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs every time the fragment starts, so coming back to this screen triggers
        // another load.
        presenter.loadData();
    }
}
