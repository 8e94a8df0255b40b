package org.app.mbooster;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Map;

import org.app.mbooster.activities.LoadingActivity;
import org.app.mbooster.dashboard.DashboardActivityV3;
import org.app.mbooster.data.ConstantData;
import org.app.mbooster.data.LocalData;
import org.app.mbooster.data.RequestData;
import org.app.mbooster.data.RequestDataCallback;
import org.app.mbooster.merchants.McMainActivity;
import org.app.mbooster.model.BranchModel;
import org.app.mbooster.model.CountryModel;
import org.app.mbooster.model.CurrencyModel;
import org.app.mbooster.util.DeviceUuidFactory;

/**
 * The launcher. It gets the app's access token, stores it under "key_access_token", saves the
 * currency list under LocalData.KEY_CURRENCY_LIST, then opens the merchant home for a signed-in
 * merchant role, or the dashboard under the loading screen for a guest or a buyer. Notifications
 * and the dashboard's GPS restart come back through here.
 */
public class MainActivity extends AppCompatActivity {

    private boolean tokenReceived = false;
    private String failMessage = "Unable to connect to the server.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A tapped notification opens this screen with place_from "1"; McOverviewFragment then
        // shows what the notification names.
        if ("1".equals(getIntent().getStringExtra("place_from"))) {
            ConstantData.NotificationIsFromBackground = true;
        }

        MainApplication.getInstance().showProgressDialog(this);
        // A network failure only dismisses the progress dialog (no callback fires), so the next
        // screen opens when the dialog closes, whatever the answer was.
        MainApplication.getInstance().progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!tokenReceived) {
                    Toast.makeText(MainApplication.getInstance(), failMessage, Toast.LENGTH_LONG).show();
                }
                openStartScreen();
            }
        });

        RequestData.getInstance().postAccessToken(new DeviceUuidFactory(this).getDeviceUuid(), new RequestDataCallback() {
            @Override
            public void completedPostAccessTokenSuccess(String accessToken) {
                LocalData.getInstance().saveStringData("key_access_token", accessToken);
                tokenReceived = true;
                // The dashboard's currency pair and the currency pickers read the saved list.
                RequestData.getInstance().getCurrency(new RequestDataCallback() {
                    @Override
                    public void completedGetCurrencySuccess(ArrayList<CurrencyModel> currencyList) {
                        LocalData.getInstance().saveStringData(LocalData.KEY_CURRENCY_LIST, new Gson().toJson(currencyList));
                        MainApplication.getInstance().dismissProgressDialog();
                    }

                    @Override
                    public void completedGetCurrencyFail(Map<String, String> error) {
                        MainApplication.getInstance().dismissProgressDialog();
                    }
                });
            }

            @Override
            public void completedPostAccessTokenFail(Map<String, String> error) {
                failMessage = error.get("message");
                MainApplication.getInstance().dismissProgressDialog();
            }
        });
    }

    private void openStartScreen() {
        loadLists();

        String role = LocalData.getInstance().loadStringData("key_user_role");
        String branchList = LocalData.getInstance().loadStringData("key_user_branch_list");

        // The roles LoginFragment sends to the merchant home once their branch list is stored.
        if ((role.equals("Merchant") || role.equals("Seller") || role.equals("Branch") || role.equals("Money Changer"))
                && !branchList.equals("") && !branchList.equals("[]")) {
            ConstantData.UserBranchList = new Gson().fromJson(branchList, new TypeToken<ArrayList<BranchModel>>(){}.getType());
            ConstantData.CurrentBranch = ConstantData.UserBranchList.get(0);
            Intent intent = new Intent(this, McMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            // The loading screen covers the dashboard until its first search has drawn markers;
            // the dashboard finishes it then.
            Intent dashboard = new Intent(this, DashboardActivityV3.class);
            dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivities(new Intent[]{dashboard, new Intent(this, LoadingActivity.class)});
        }
        finish();
    }

    /**
     * The other lists ConstantFunction reads for the address and country pickers (the currencies
     * are saved with the token): countries are saved here, states, cities and postcodes by
     * RequestData itself.
     */
    private void loadLists() {
        RequestData.getInstance().getCountryRegister(new RequestDataCallback() {
            @Override
            public void completedGetCountryRegisterSuccess(ArrayList<CountryModel> list) {
                LocalData.getInstance().saveStringData(LocalData.KEY_COUNTRY_REGISTER_LIST, new Gson().toJson(list));
            }
        });
        RequestData.getInstance().getState(new RequestDataCallback());
        RequestData.getInstance().getCities(new RequestDataCallback());
        RequestData.getInstance().getPostcode(new RequestDataCallback());
    }
}
