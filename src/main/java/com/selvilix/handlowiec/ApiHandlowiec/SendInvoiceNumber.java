/*
 * Reports an invoice number to the server, using the access key stored under "fajka" in
 * preferences; sendInvoiceNumber sets up the service and context, and sendNumberInvoice then posts
 * asynchronously.
 */
package com.selvilix.handlowiec.ApiHandlowiec;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.selvilix.handlowiec.ApiHandlowiec.POJO.InvoiceStatus;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SendInvoiceNumber {

    private ApiSendNumberInterface apiSendNumberInterface;
    private Context context;

    public void sendInvoiceNumber(Context context, int invoice_number){

        apiSendNumberInterface = ApiClientHandlowiec.getApiHandlowiec().create(ApiSendNumberInterface.class);

        this.context = context;

        sendNumberInvoice(BaseUtils.loadPreferncje(context,"fajka",""),invoice_number);

    }

    private void sendNumberInvoice (final String key_access,int invoice_number){

        Call<InvoiceStatus> call = apiSendNumberInterface.sendInvoiceNumber(key_access,invoice_number);
        call.enqueue(new Callback<InvoiceStatus>() {
            @Override
            public void onResponse(Call<InvoiceStatus> call, Response<InvoiceStatus> response) {

                // A null body from a non-2xx reply, or a null code_invoice, throws a
                // NullPointerException that the catch below swallows silently.
                InvoiceStatus invoiceStatus = response.body();

                try {
                    if (invoiceStatus.code_invoice == 200){;

                        // Success only logs the code; no local state changes.
                        Log.i("Dane=>"," CODE_INVOICE:"+invoiceStatus.code_invoice);
                    }else if(invoiceStatus.code_invoice == 401){
                        // 401 means the key was rejected; other codes give no feedback.
                        Toast.makeText(context,context.getString(R.string.api_bledny_klucz),Toast.LENGTH_LONG).show();
                    }
                }catch (NullPointerException e){
                }
            }

            @Override
            public void onFailure(Call<InvoiceStatus> call, Throwable t) {
                // Network or parse failures show the same message string as a failed company
                // fetch.
                Toast.makeText(context,context.getString(R.string.error_comapny_api),Toast.LENGTH_LONG).show();
            }
        });

    }
}
