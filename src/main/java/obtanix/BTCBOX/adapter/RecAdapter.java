/*
 * Feeds a RecyclerView with a mixed list of deposit-method entries (Movie), a notice block
 * (QuickChargeNotice) and history rows (QuickChargeList), choosing a layout and holder for each
 * item from its runtime class and position. The caller hands over the list through dataList and
 * sets one of the two activity fields. Whichever field is non-null decides how many leading rows
 * share the accordion, which activity receives a charge-button press, and how the notice row
 * looks. Tapping a deposit row's header rewrites the expanded flags of those leading Movie items
 * so at most one of them stays open, then asks the adapter to rebind them. Each holder's bind
 * turns that flag into arrow rotation and visibility of the detail and input areas, while notice
 * and history rows only display their bean fields.
 */
package obtanix.BTCBOX.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import obtanix.BTCBOX.Bean.Movie;
import obtanix.BTCBOX.Bean.QuickChargeList;
import obtanix.BTCBOX.Bean.QuickChargeNotice;
import obtanix.BTCBOX.R;
import obtanix.BTCBOX.activities.JpyRecharge;
import obtanix.BTCBOX.activities.QuickChareActivity;
import obtanix.BTCBOX.utils.StringHelper;
import obtanix.BTCBOX.widget.EditTextWithDel;

import java.util.List;

public class RecAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids returned by getItemViewType; CHARGE, CHARGE2 and CHARGE3 each select a
     * different deposit layout and holder, while NOTICE and LIST select the notice and history
     * layouts.
     */
    public static final int CHARGE = 1;
    public static final int NOTICE = 2;
    public static final int LIST = 3;

    public static final int CHARGE2 = 4;
    public static final int CHARGE3 = 5;
    /**
     * Milliseconds, as passed to ViewPropertyAnimator.setDuration, for every arrow turn.
     */
    private static final int ARROW_ROTATION_DURATION = 500;
    /**
     * Kept as a raw List because it holds Movie, QuickChargeNotice and QuickChargeList objects
     * side by side; every reader casts an element only after checking its runtime class or its
     * view type.
     */
    private List list;
    /**
     * When non-null, charge presses go to this activity, the accordion spans the first four rows
     * and the notice row keeps its money_in view; when null, contextJpy receives the presses
     * instead, so one of the two must be set before a charge button can be used.
     */
    public QuickChareActivity context;
    public JpyRecharge contextJpy;

    /**
     * Stores the reference as given and sends no change notice, so a caller replacing data after
     * the first layout has to refresh the adapter itself.
     */
    public void dataList(List<Movie> list) {
        this.list = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Only a Movie at index 0 or 1 is classified by getType (1 gives CHARGE3, 2 gives CHARGE);
        // any Movie from index 2 on is CHARGE2 whatever its type. Example: [Movie type 2, Movie
        // type 1, Movie type 1] yields CHARGE, CHARGE3, CHARGE2.
        Object obj = list.get(position);
        if (obj instanceof Movie) {
            //快速入金
            if (position >= 2) {
                return CHARGE2;
            }
            Movie m = (Movie) obj;
            int i = m.getType();
            if (i == 1) {
                return CHARGE3;
            } else if (i == 2) {
                return CHARGE;
            }
        }
        if (obj instanceof QuickChargeNotice) {
            return NOTICE;
        }
        if (obj instanceof QuickChargeList) {
            return LIST;
        }
        // Reached by a Movie at index 0 or 1 whose type is neither 1 nor 2, or by any other class;
        // the base adapter returns 0, a type for which onCreateViewHolder's default branch leaves
        // the holder null.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        // Each type inflates its own layout with attachToRoot false, since RecyclerView attaches
        // the item view itself.
        switch (viewType) {
            case CHARGE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false);
                holder = new RecViewHolder(view);
                break;
            case NOTICE:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_charge_notice, parent, false);
                holder = new NoticeViewHolder(view);
                break;
            case LIST:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quick_charge_list, parent, false);
                holder = new ListViewHolder(view);
                break;

            case CHARGE2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie2, parent, false);
                holder = new RecViewHolder2(view);
                break;
            case CHARGE3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie3, parent, false);
                holder = new RecViewHolder3(view);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * rotation() sets an absolute target, so calling this on an arrow that is already at 180
     * degrees leaves it there; this makes repeated rebinds of an open row harmless.
     */
    public static void openArrow(View view) {
        view.animate().setDuration(ARROW_ROTATION_DURATION).rotation(180);
    }

    /**
     * Turns the arrow back to its resting angle of 0 degrees over the same duration.
     */
    public static void closeArrow(View view) {
        view.animate().setDuration(ARROW_ROTATION_DURATION).rotation(0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The three Movie branches follow the same steps: bind, clear the amount, then install
        // header and button listeners. The listeners are replaced on every bind so they capture
        // this row's item and position rather than those of a recycled row.
        if (holder instanceof RecViewHolder) {
            final RecViewHolder recHolder = (RecViewHolder) holder;
            Movie movie = (Movie) list.get(position);
            recHolder.bind(movie);
            // A recycled holder keeps the text typed into its EditText for another row, so the
            // amount is cleared on every bind.
            recHolder.chargeInput.setText("");
            final Movie finalMovie = movie;
            recHolder.clickLiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expand = finalMovie.isExpanded();
                    // Number of leading list entries treated as accordion rows: 4 with context
                    // set, 2 otherwise. Each of those entries is cast to Movie, so the list must
                    // start with at least that many Movie items.
                    int size = 4;
                    if (context == null) {
                        size = 2;
                    }
                    // Tapping an open row collapses every row in range. Tapping a closed row opens
                    // it and sets the others to false, since expand is false here. Example with
                    // size 4, row 2 open, tap on row 1: rows 0, 2 and 3 become false and row 1
                    // becomes true.
                    if (expand) {
                        for (int i = 0; i < size; i++) {
                            Movie m = (Movie) list.get(i);
                            m.setExpanded(!expand);
                            // Rows rebind on the next layout pass, not during this loop, so each
                            // one reads its flag as it stands after the outer loop finishes, even
                            // though notices are sent mid-loop.
                            for (int j = 0; j < size; j++) {
                                notifyItemChanged(j);
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            Movie m = (Movie) list.get(i);
                            // position is the adapter position captured when this listener was
                            // installed at bind time.
                            if (position == i) {
                                finalMovie.setExpanded(!expand);
                            } else {
                                m.setExpanded(expand);
                            }
                            for (int j = 0; j < size; j++) {
                                notifyItemChanged(j);
                            }
                        }
                    }
                }
            });
            recHolder.chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only trimmed here; the amount string, the item's pay type and the item
                    // itself are handed unchanged to the activity's getBrowerStr.
                    String num = recHolder.chargeInput.getText().toString().trim();
                    if (context != null) {
                        context.getBrowerStr(finalMovie.getPayType(), num, finalMovie);
                    } else {
                        contextJpy.getBrowerStr(finalMovie.getPayType(), num, finalMovie);
                    }
                }
            });
        } else if (holder instanceof RecViewHolder2) {
            // Same steps as the RecViewHolder branch, applied to the CHARGE2 holder.
            final RecViewHolder2 recHolder = (RecViewHolder2) holder;
            Movie movie = (Movie) list.get(position);
            recHolder.bind(movie);
            recHolder.chargeInput.setText("");
            final Movie finalMovie = movie;
            recHolder.clickLiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expand = finalMovie.isExpanded();
                    int size = 4;
                    if (context == null) {
                        size = 2;
                    }
                    if (expand) {
                        for (int i = 0; i < size; i++) {
                            Movie m = (Movie) list.get(i);
                            m.setExpanded(!expand);
                            for (int j = 0; j < size; j++) {
                                notifyItemChanged(j);
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            Movie m = (Movie) list.get(i);
                            if (position == i) {
                                finalMovie.setExpanded(!expand);
                            } else {
                                m.setExpanded(expand);
                            }

                            for (int j = 0; j < size; j++) {
                                notifyItemChanged(j);
                            }
                        }
                    }
                }
            });
            recHolder.chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String num = recHolder.chargeInput.getText().toString().trim();
                    if (context != null) {
                        context.getBrowerStr(finalMovie.getPayType(), num, finalMovie);
                    } else {
                        contextJpy.getBrowerStr(finalMovie.getPayType(), num, finalMovie);
                    }
                }
            });
        } else if (holder instanceof RecViewHolder3) {
            // Same steps again for the CHARGE3 holder; the amount is cleared after binding rather
            // than before, which has no effect on the outcome.
            final RecViewHolder3 recHolder = (RecViewHolder3) holder;
            Movie movie = (Movie) list.get(position);
            recHolder.bind(movie);
            final Movie finalMovie = movie;
            recHolder.chargeInput.setText("");
            recHolder.clickLiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean expand = finalMovie.isExpanded();
                    int size = 4;
                    if (context == null) {
                        size = 2;
                    }
                    if (expand) {
                        for (int i = 0; i < size; i++) {
                            Movie m = (Movie) list.get(i);
                            m.setExpanded(!expand);
                            for (int j = 0; j < size; j++) {
                                notifyItemChanged(j);
                            }
                        }
                    } else {
                        for (int i = 0; i < size; i++) {
                            Movie m = (Movie) list.get(i);
                            if (position == i) {
                                finalMovie.setExpanded(!expand);
                            } else {
                                m.setExpanded(expand);
                            }

                            for (int j = 0; j < size; j++) {
                                notifyItemChanged(j);
                            }
                        }
                    }
                }
            });
            recHolder.chargeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs each press under the tag "onStart" before reading the amount.
                    Log.d("onStart", "dianjile");
                    String num = recHolder.chargeInput.getText().toString().trim();
                    if (context != null) {
                        context.getBrowerStr(finalMovie.getPayType(), num, finalMovie);
                    } else {
                        contextJpy.getBrowerStr(finalMovie.getPayType(), num, finalMovie);
                    }
                }
            });
        } else if (holder instanceof NoticeViewHolder) {
            NoticeViewHolder qcHolder = (NoticeViewHolder) holder;
            qcHolder.bind((QuickChargeNotice) list.get(position));
            // Tapping a notice row changes no state; it only asks for that row to be rebound from
            // the same bean.
            qcHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(position);
                }
            });
        } else if (holder instanceof ListViewHolder) {
            // History rows get the same rebind-only tap behaviour as notice rows.
            ListViewHolder qcHolder = (ListViewHolder) holder;
            qcHolder.bind((QuickChargeList) list.get(position));
            qcHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until dataList has supplied a list.
        return list == null ? 0 : list.size();
    }

    /**
     * Holder for CHARGE2 rows (item_movie2); of the three deposit holders it is the only one whose
     * bind fills both limit texts.
     */
    public class RecViewHolder2 extends RecyclerView.ViewHolder {

        public LinearLayout clickLiner;
        private TextView title;
        private TextView chargeLimit;
        private TextView feeLimit;
        private ImageView imageView;
        private View subItem;
        public View inputView;
        public Button chargeButton;
        public EditTextWithDel chargeInput;
        public ImageView arrowView;

        public RecViewHolder2(View itemView) {
            super(itemView);
            clickLiner = (LinearLayout) itemView.findViewById(R.id.click_item);
            title = (TextView) itemView.findViewById(R.id.item_title);
            chargeLimit = (TextView) itemView.findViewById(R.id.sub_item_charge_limit);
            feeLimit = (TextView) itemView.findViewById(R.id.sub_item_fee_limit);
            imageView = (ImageView) itemView.findViewById(R.id.sub_item_image);
            subItem = itemView.findViewById(R.id.sub_item);
            inputView = itemView.findViewById(R.id.input);
            chargeButton = (Button) itemView.findViewById(R.id.charge_button);
            chargeInput = (EditTextWithDel) itemView.findViewById(R.id.charge_text_input);
            // The span covers the whole hint with a size of 12 in dip units (the true argument).
            // Wrapping it in a SpannedString hands the EditText an immutable copy of the styled
            // hint.
            SpannableString ss = new SpannableString("入金額を入力してください");//在hint的TextView上设置字体大小
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chargeInput.setHint(new SpannedString(ss));
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
        }

        /**
         * The expanded flag drives the arrow angle and shows or hides sub_item and input together;
         * GONE frees their space, so a closed row shrinks to its header.
         */
        private void bind(Movie movie) {
            boolean expanded = movie.isExpanded();
            if (expanded) {
                openArrow(arrowView);
            } else {
                closeArrow(arrowView);
            }
            subItem.setVisibility(expanded ? View.VISIBLE : View.GONE);
            inputView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            // getImageName is passed straight to setImageResource, so it is used as a drawable
            // resource id.
            imageView.setImageResource(movie.getImageName());
            title.setText(movie.getTitle());
            chargeLimit.setText(movie.getChargeLimit());
            feeLimit.setText(movie.getFeeLimit());
        }
    }

    /**
     * Holder for CHARGE3 rows (item_movie3); its bind fills only the title and the image besides
     * the expand state.
     */
    public class RecViewHolder3 extends RecyclerView.ViewHolder {

        public LinearLayout clickLiner;
        private TextView title;
        private TextView chargeLimit;
        private ImageView imageView;
        private View subItem;
        public View inputView;
        public Button chargeButton;
        public EditTextWithDel chargeInput;
        public ImageView arrowView;

        public RecViewHolder3(View itemView) {
            super(itemView);
            clickLiner = (LinearLayout) itemView.findViewById(R.id.click_item);
            title = (TextView) itemView.findViewById(R.id.item_title);
            imageView = (ImageView) itemView.findViewById(R.id.sub_item_image);
            subItem = itemView.findViewById(R.id.sub_item);
            inputView = itemView.findViewById(R.id.input);
            chargeButton = (Button) itemView.findViewById(R.id.charge_button);
            chargeInput = (EditTextWithDel) itemView.findViewById(R.id.charge_text_input);
            SpannableString ss = new SpannableString("入金額を入力してください");//在hint的TextView上设置字体大小
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chargeInput.setHint(new SpannedString(ss));
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
        }

        /**
         * Same expand handling as the other deposit holders, without any limit text.
         */
        private void bind(Movie movie) {
            boolean expanded = movie.isExpanded();
            if (expanded) {
                openArrow(arrowView);
            } else {
                closeArrow(arrowView);
            }
            subItem.setVisibility(expanded ? View.VISIBLE : View.GONE);
            inputView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            imageView.setImageResource(movie.getImageName());
            title.setText(movie.getTitle());
        }
    }


    /**
     * Holder for CHARGE rows (item_movie); its bind fills the fee limit but not the charge limit.
     */
    public class RecViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout clickLiner;
        private TextView title;
        private TextView chargeLimit;
        private TextView feeLimit;
        private ImageView imageView;
        private View subItem;
        public View inputView;
        public Button chargeButton;
        public EditTextWithDel chargeInput;
        public ImageView arrowView;

        public RecViewHolder(View itemView) {
            super(itemView);
            clickLiner = (LinearLayout) itemView.findViewById(R.id.click_item);
            title = (TextView) itemView.findViewById(R.id.item_title);
            feeLimit = (TextView) itemView.findViewById(R.id.sub_item_fee_limit);
            imageView = (ImageView) itemView.findViewById(R.id.sub_item_image);
            subItem = itemView.findViewById(R.id.sub_item);
            inputView = itemView.findViewById(R.id.input);
            chargeButton = (Button) itemView.findViewById(R.id.charge_button);
            chargeInput = (EditTextWithDel) itemView.findViewById(R.id.charge_text_input);
            SpannableString ss = new SpannableString("入金額を入力してください");//在hint的TextView上设置字体大小
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12, true);
            ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            chargeInput.setHint(new SpannedString(ss));
            arrowView = (ImageView) itemView.findViewById(R.id.arrow);
        }

        /**
         * Same expand handling as the other deposit holders, plus the fee limit text.
         */
        private void bind(Movie movie) {
            boolean expanded = movie.isExpanded();
            if (expanded) {
                openArrow(arrowView);
            } else {
                closeArrow(arrowView);
            }
            subItem.setVisibility(expanded ? View.VISIBLE : View.GONE);
            inputView.setVisibility(expanded ? View.VISIBLE : View.GONE);
            imageView.setImageResource(movie.getImageName());
            title.setText(movie.getTitle());
            feeLimit.setText(movie.getFeeLimit());
        }
    }

    /**
     * Holder for the notice row, which shows a title, a body text and a heading for the list that
     * follows it.
     */
    public class NoticeViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView notice;
        private TextView titleList;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.item_title);
            notice = (TextView) itemView.findViewById(R.id.item_notice);
            titleList = (TextView) itemView.findViewById(R.id.item_charge_title);
            // Reads the adapter's context field when the holder is created, so the field must
            // already be set before the first layout for money_in to be hidden or kept correctly.
            if (context == null) {
                itemView.findViewById(R.id.money_in).setVisibility(View.GONE);
            }
        }

        private void bind(QuickChargeNotice q) {
            title.setText(q.getTitle());
            // Turns each literal backslash-n pair in the notice text into a real line break before
            // display.
            String up = q.getNotice().replace("\\n", "\n");
            notice.setText(up);
            titleList.setText(q.getTitleNotice());

            // With no context set, the body text from the bean is replaced by fixed deposit
            // instructions shown at size 12, which setTextSize(float) treats as sp. The title and
            // list heading still come from the bean.
            if (context == null) {
                String str="＜入金方法＞\n" +
                        "まず、入金額の申請をお願いいたします。次の画面にて振込先が表示されますので、入金申請額と同じ金額をお振り込みください。 \n" +
                        "※お客様への特別な理由を除いて、組戻への対応は致しかねますのでご了承ください。\n" +
                        "\n" +
                        "【入金反映時間について】\n" +
                        "（振込着金が営業時間内の場合） 順次当日中に反映\n" +
                        "（振込着金が営業時間外の場合） 翌営業日までに反映\n"+"\n"+
                        "<入金上限>\n" +
                        "振込上限額は銀行により異なります。詳細は銀行へご確認ください。 ";
                SpannableStringBuilder ss=new SpannableStringBuilder(str);
                notice.setText(ss);
                notice.setTextSize(12);
            }


        }
    }

    /**
     * Holder for one deposit history row; every field is plain text taken from the bean.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView subId;
        private TextView money;
        private TextView fee;
        private TextView status;
        private TextView time;
        private TextView method;

        public ListViewHolder(View itemView) {
            super(itemView);
            subId = (TextView) itemView.findViewById(R.id.sub_item_id);
            money = (TextView) itemView.findViewById(R.id.sub_item_money);
            fee = (TextView) itemView.findViewById(R.id.sub_item_fee);
            status = (TextView) itemView.findViewById(R.id.sub_item_status);
            time = (TextView) itemView.findViewById(R.id.sub_item_time);
            method = (TextView) itemView.findViewById(R.id.sub_item_function);
        }

        private void bind(QuickChargeList mQuickChargeList) {
            subId.setText(mQuickChargeList.getId());
            money.setText(mQuickChargeList.getMoney());
            fee.setText(mQuickChargeList.getFree());
            // The creation value is turned into display text through StringHelper.timeSpanToDate.
            time.setText(StringHelper.timeSpanToDate(mQuickChargeList.getCreated()));
            // Status codes "1" to "4" map to fixed labels. Any other code leaves the TextView's
            // current text unchanged, and a null status throws NullPointerException, as any switch
            // on a String does.
            switch (mQuickChargeList.getStatus()) {
                case "1":
                    status.setText("待ち");
                    break;
                case "2":
                    status.setText("完了");
                    break;
                case "3":
                    status.setText("取消済み");
                    break;
                case "4":
                    status.setText("確認待ち");
                    break;

            }
            // Type codes "1" to "4" map to fixed method names under the same rules: other codes
            // leave the text as it is, and null throws.
            switch (mQuickChargeList.getType()) {
                case "1":
                    method.setText("イオン銀行即時入金");
                    break;
                case "2":
                    method.setText("住信SBIネット銀行即時入金");
                    break;
                case "3":
                    method.setText("コンビニ入金");
                    break;
                case "4":
                    method.setText("Pay-easy入金");
                    break;

            }
        }
    }
}
