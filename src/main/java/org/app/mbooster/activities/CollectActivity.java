/*
 * Shows the user's latest order in two sections, peer-to-peer and money-changer, each filled from
 * its own order-history request. onCreate calls p2p, which shows the shared progress dialog, sets
 * OrderHistoryActivity.company_type to 2 and sends its request. Either p2p callback then calls
 * moneyChanger, which sets the type to 1, sends the second request and dismisses the dialog when
 * that one answers. Each callback adds an empty card or a card for the first order to its
 * section's container and wires the section's header button. Because company_type is shared static
 * state, every handler that opens OrderHistoryActivity sets it again just before starting it.
 */
package org.app.mbooster.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.tlslaj.nativeweb.R;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.MainApplication;
import org.app.mbooster.data.DeviceInfo;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.model.TransactionModel;

/**
 * Implements View.OnClickListener only so that a click hides the soft keyboard.
 */
public class CollectActivity extends Activity implements View.OnClickListener {
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);

        DeviceInfo.setTypefaceTitleTxtView(findViewById(R.id.app_title));
        findViewById(R.id.arrow_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Only the p2p request starts here; the money-changer request follows from p2p's
        // callbacks, so the two never overlap.
        p2p();
    }

    /**
     * Fills the content_money section. It never shows the progress dialog itself and dismisses the
     * one p2p showed, so it relies on being called from p2p's callbacks.
     */
    public void moneyChanger() {
        ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.GONE);
        // The section and its gap start hidden, and both success branches below leave them hidden.
        findViewById(R.id.gap_money).setVisibility(View.GONE);
        final TextView moneyChangerCountTV = (TextView)findViewById(R.id.txt_money_num);
        // Set to 1 because p2p has just left 2 in this shared static.
        OrderHistoryActivity.company_type = 1;
        // The request arguments are the same as in p2p: the stored "key_id" value, then 1 and 0.
        RequestData.getInstance().getUserOrderHistory(LocalData.getInstance().loadStringData("key_id"), 1, 0, new RequestDataCallback() {
            @Override
            public void completedGetUserOrderHistorySuccess(ArrayList<TransactionModel> transactionModels) {
                // This request is the second of the two to answer, so the dialog from p2p is
                // dismissed here.
                MainApplication.getInstance().dismissProgressDialog();

                if(transactionModels.isEmpty()) {
                    View emptyMoneyChanger = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_empty, null);
                    // With no orders the count label leaves the layout and an empty card is added,
                    // but the section stays hidden.
                    moneyChangerCountTV.setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.content_money)).addView(emptyMoneyChanger);

                    ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.GONE);
                    findViewById(R.id.gap_money).setVisibility(View.GONE);
                    // The header button opens the money-changer history and, if the section is on
                    // screen, collapses it again.
                    findViewById(R.id.btn_money).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            OrderHistoryActivity.company_type = 1;
                            Intent intent = new Intent(CollectActivity.this, OrderHistoryActivity.class);
                            startActivity(intent);

                            if (((LinearLayout) findViewById(R.id.content_money)).isShown()) {
                                ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.GONE);
                                findViewById(R.id.gap_money).setVisibility(View.GONE);
                            }
                        }
                    });
                } else {
                    // Only the first order gets a card: with 3 orders the card shows order 0 and
                    // the count label reads "3".
                    View adaMoneyChanger = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_ada, null);
                    // Any failure while binding, such as a null field, is only logged, and the
                    // card is still added afterwards with whatever was already set.
                    try{
                        // Picasso loads the order's qrCode image into the card's image view
                        // asynchronously.
                        Picasso.with(CollectActivity.this).load(transactionModels.get(0).qrCode).into((ImageView) adaMoneyChanger.findViewById(R.id.img_qrcode));
                        adaMoneyChanger.findViewById(R.id.img_qrcode).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping this card's QR code opens the money-changer history
                                // list, not a detail screen as the p2p card does.
                                OrderHistoryActivity.company_type = 1;
                                Intent intent = new Intent(CollectActivity.this, OrderHistoryActivity.class);
                                startActivity(intent);
                            }
                        });
                        ((TextView) adaMoneyChanger.findViewById(R.id.txt_ada_myr)).setText(transactionModels.get(0).currTo);
                        ((TextView) adaMoneyChanger.findViewById(R.id.txt_ada_amount)).setText(transactionModels.get(0).receiveAmount);
                        ((TextView) adaMoneyChanger.findViewById(R.id.txt_ada_verifycode)).setText("Verification code: " + transactionModels.get(0).confirmCode);
                        // The label may be hidden from an earlier state, so it is made visible
                        // before its text is set.
                        findViewById(R.id.txt_money_num).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.txt_money_num)).setText(transactionModels.size()+"");
                    }catch (Throwable e){
                        e.printStackTrace();
                    }

                    ((LinearLayout) findViewById(R.id.content_money)).addView(adaMoneyChanger);
                    ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.GONE);
                    // As in the empty branch, the filled section stays collapsed until something
                    // reveals it.
                    findViewById(R.id.gap_money).setVisibility(View.GONE);
                    findViewById(R.id.btn_money).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Sets 1 at click time because p2p's handlers may have written 2 since
                            // the request ran.
                            OrderHistoryActivity.company_type = 1;
                            Intent intent = new Intent(CollectActivity.this, OrderHistoryActivity.class);
                            startActivity(intent);
                        }
                    });
                }

            }

            @Override
            public void completedGetUserOrderHistoryFail(Map<String, String> error) {

                // On failure the dialog is still dismissed and an empty card is added but kept
                // hidden.
                MainApplication.getInstance().dismissProgressDialog();
                View moneyChangerEmpty = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_empty, null);
                ((LinearLayout) findViewById(R.id.content_money)).addView(moneyChangerEmpty);
                ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.GONE);
                findViewById(R.id.gap_money).setVisibility(View.GONE);


                // INVISIBLE rather than GONE, so the label keeps its space in the header.
                findViewById(R.id.txt_money_num).setVisibility(View.INVISIBLE);
                findViewById(R.id.btn_money).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the button only toggles the section and its gap; isShown is false
                        // when the view or any ancestor is hidden.
                        if (((LinearLayout) findViewById(R.id.content_money)).isShown()) {
                            ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.GONE);
                            findViewById(R.id.gap_money).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) findViewById(R.id.content_money)).setVisibility(View.VISIBLE);
                            findViewById(R.id.gap_money).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }

    /**
     * Fills content_p2p and starts the chain of both requests; it is the only method here that
     * shows the progress dialog.
     */
    public void p2p() {
        ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.GONE);
        findViewById(R.id.gap_p2p).setVisibility(View.GONE);

        final TextView p2pCountTV = (TextView)findViewById(R.id.txt_p2p_num);

        // Dismissed only in moneyChanger's callbacks, so the dialog covers both requests.
        MainApplication.getInstance().showProgressDialog(this);

        // Set to 2 before the request; moneyChanger later overwrites it with 1.
        OrderHistoryActivity.company_type = 2;

        RequestData.getInstance().getUserOrderHistory(LocalData.getInstance().loadStringData("key_id"), 1, 0, new RequestDataCallback() {
            @Override
            public void completedGetUserOrderHistorySuccess(final ArrayList<TransactionModel> transactionModels) {

                // money changer orders are loaded once the p2p request has answered
                moneyChanger();

                // Unlike the money-changer section, this section and its gap are made visible
                // whether the list is empty or not.
                if(transactionModels.isEmpty()) {
                    View emptyP2p = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_empty, null);
                    ((LinearLayout) findViewById(R.id.content_p2p)).addView(emptyP2p);

                    ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.VISIBLE);
                    findViewById(R.id.gap_p2p).setVisibility(View.VISIBLE);
                    p2pCountTV.setVisibility(View.GONE);

                    // Looked up through the activity, so the button inside the empty card is found
                    // only because that card was added to content_p2p just above.
                    findViewById(R.id.emptyBtn_go).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {


                            // Sets the static search type to 2, then finishes the activity held in
                            // MerchantActivity.merchantActivity and then this one.
                            RequestData.searchType = 2;
                            MerchantActivity.merchantActivity.finish();

                            finish();
                        }
                    });

                    findViewById(R.id.btn_p2p).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderHistoryActivity.company_type = 2;
                            Intent intent = new Intent(CollectActivity.this, OrderHistoryActivity.class);
                            startActivity(intent);

                            // After opening the history, expands the section if it is not on
                            // screen; this handler never collapses it.
                            if (!((LinearLayout) findViewById(R.id.content_p2p)).isShown()) {
                                ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.VISIBLE);
                                findViewById(R.id.gap_p2p).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    // Shows the first order's card and the total count, as in moneyChanger.
                    View adaP2p = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_ada, null);
                    try {
                        Picasso.with(CollectActivity.this).load(transactionModels.get(0).qrCode).into((ImageView) adaP2p.findViewById(R.id.img_qrcode));
                        // transactionModels is declared final so this listener can read it later.
                        adaP2p.findViewById(R.id.img_qrcode).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the first order to the detail screen twice: as Gson JSON
                                // in the "details" extra and as the static
                                // TranxDetailsActivity.transactionModel.
                                TransactionModel transactionModel = transactionModels.get(0);
                                String transactionJson =  new Gson().toJson(transactionModel);
                                TranxDetailsActivity.transactionModel = transactionModel;

                                Intent intent = new Intent(CollectActivity.this, TranxDetailsActivity.class);
                                intent.putExtra("details", transactionJson);
                                startActivity(intent);
                            }
                        });
                        ((TextView) adaP2p.findViewById(R.id.txt_ada_myr)).setText(transactionModels.get(0).currTo);
                        ((TextView) adaP2p.findViewById(R.id.txt_ada_amount)).setText(transactionModels.get(0).receiveAmount);
                        ((TextView) adaP2p.findViewById(R.id.txt_ada_verifycode)).setText("Verification code: " + transactionModels.get(0).confirmCode);

                        findViewById(R.id.txt_p2p_num).setVisibility(View.VISIBLE);
                        ((TextView)findViewById(R.id.txt_p2p_num)).setText(transactionModels.size()+"");
                    } catch (Throwable e) {
                        // A binding failure is logged, and the partly filled card is still added
                        // below.
                        e.printStackTrace();
                    }
                    ((LinearLayout) findViewById(R.id.content_p2p)).addView(adaP2p);
                    ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.VISIBLE);
                    findViewById(R.id.gap_p2p).setVisibility(View.VISIBLE);
                    findViewById(R.id.btn_p2p).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            OrderHistoryActivity.company_type = 2;
                            Intent intent = new Intent(CollectActivity.this, OrderHistoryActivity.class);
                            startActivity(intent);

                            if (!((LinearLayout) findViewById(R.id.content_p2p)).isShown()) {
                                ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.VISIBLE);
                                findViewById(R.id.gap_p2p).setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void completedGetUserOrderHistoryFail(Map<String, String> error) {
                // A failed p2p request still starts the money-changer load, so the dialog is
                // dismissed on this path too.
                moneyChanger();

                View p2pEmpty = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_empty, null);
                ((LinearLayout) findViewById(R.id.content_p2p)).addView(p2pEmpty);
                ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.GONE);
                findViewById(R.id.gap_p2p).setVisibility(View.GONE);

                // INVISIBLE keeps the label's space while it shows no count.
                findViewById(R.id.txt_p2p_num).setVisibility(View.INVISIBLE);
                // On failure the button only toggles the collapsed section; it does not open the
                // history.
                findViewById(R.id.btn_p2p).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (((LinearLayout) findViewById(R.id.content_p2p)).isShown()) {
                            ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.GONE);
                            findViewById(R.id.gap_p2p).setVisibility(View.GONE);
                        } else {
                            ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.VISIBLE);
                            findViewById(R.id.gap_p2p).setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }
    
    /**
     * Builds the same collapsed empty p2p section as the failure callback, without changing the
     * count label or starting moneyChanger.
     */
    public void showEmptyP2p(){
        // Each call adds one more empty card to content_p2p; nothing here removes earlier
        // children.
        View p2pEmpty = LayoutInflater.from(CollectActivity.this).inflate(R.layout.activity_collect_item_empty, null);
        ((LinearLayout) findViewById(R.id.content_p2p)).addView(p2pEmpty);
        ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.GONE);
        findViewById(R.id.gap_p2p).setVisibility(View.GONE);
        findViewById(R.id.btn_p2p).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (((LinearLayout) findViewById(R.id.content_p2p)).isShown()) {
                    ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.GONE);
                    findViewById(R.id.gap_p2p).setVisibility(View.GONE);
                } else {
                    ((LinearLayout) findViewById(R.id.content_p2p)).setVisibility(View.VISIBLE);
                    findViewById(R.id.gap_p2p).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onClick(View view) {
        // DeviceInfo hides the soft keyboard for the clicked view.
        DeviceInfo.exitSoftKeyboard(this, view);
    }
}
