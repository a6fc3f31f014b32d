/*
 * Fetches the company profile from the server with an access key and, on success, replaces the
 * locally stored company record with it. GetComapnyData builds the Retrofit service and the
 * database handle, and sendKeyAccess then posts the key asynchronously. A 200 reply is passed to
 * updateCompanyNumberPrefixBase, which rewrites tabela_firma and saves the invoice number and
 * prefix in preferences. The context and database handle live in fields because the callback uses
 * them after the entry method returns.
 */
package com.selvilix.handlowiec.ApiHandlowiec;

import android.content.Context;
import android.database.DatabaseUtils;
import android.widget.Toast;

import com.selvilix.handlowiec.ApiHandlowiec.POJO.CompanySendKey;
import com.selvilix.handlowiec.BaseUtils;
import com.selvilix.handlowiec.Database.Dbase;
import com.selvilix.handlowiec.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCompanyData {

    private ApiHandlowiecInterface apiHandlowiecInterface;
    private Context context;
    private Dbase dbase;

   /**
    * The caller passes the key in here, whereas SendInvoiceNumber and SendNewUpdateClient read it
    * from preferences.
    */
   public void GetComapnyData(Context context,String key_access){

         apiHandlowiecInterface = ApiClientHandlowiec.getApiHandlowiec().create(ApiHandlowiecInterface.class);
         this.context = context;
         // The handle is only created here; updateCompanyNumberPrefixBase opens and closes it.
         dbase = new Dbase(context);
         sendKeyAccess(key_access);

    }

    private void sendKeyAccess (final String key_access){

        Call<CompanySendKey> call = apiHandlowiecInterface.sendKEY(key_access);
        call.enqueue(new Callback<CompanySendKey>() {
            @Override
            public void onResponse(Call<CompanySendKey> call, Response<CompanySendKey> response) {

                // A null body from a non-2xx reply, or a null code_company, throws the
                // NullPointerException caught below, which is swallowed with no message.
                CompanySendKey baseCompanySendKey = response.body();

                try {
                    if (baseCompanySendKey.code_company == 200){;
                        // Fields map by position: city, kod and street fill adress1 to adress3,
                        // and company_phone fills the phone, mobile and fax columns alike.
                        updateCompanyNumberPrefixBase(baseCompanySendKey.company_name,
                                baseCompanySendKey.company_nip,
                                baseCompanySendKey.company_city,
                                baseCompanySendKey.company_kod,
                                baseCompanySendKey.company_street,
                                baseCompanySendKey.company_phone,
                                baseCompanySendKey.company_phone,
                                baseCompanySendKey.company_phone,
                                baseCompanySendKey.company_email,
                                baseCompanySendKey.company_www,
                                baseCompanySendKey.company_bank,
                                baseCompanySendKey.number_invoice,
                                baseCompanySendKey.prefix_invoice);

                    }else if(baseCompanySendKey.code_company == 401){
                        // 401 means the key was rejected; any other code is ignored without
                        // feedback.
                        Toast.makeText(context,context.getString(R.string.api_bledny_klucz),Toast.LENGTH_LONG).show();
                    }
                }catch (NullPointerException e){
                }
            }

            @Override
            public void onFailure(Call<CompanySendKey> call, Throwable t) {
                // Raised for network errors or an unparseable reply; the stored company data stays
                // as it was.
                Toast.makeText(context,context.getString(R.string.error_comapny_api),Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * tabela_firma is emptied and then given a single new row, so afterwards it holds only the
     * fetched company unless something else writes between the two statements.
     */
    private void updateCompanyNumberPrefixBase(String company_name,
                                               String company_vat,
                                               String company_adress1,
                                               String company_adress2,
                                               String company_adress3,
                                               String company_phone,
                                               String company_mobile,
                                               String company_fax,
                                               String company_email,
                                               String company_web,
                                               String company_bank,
                                               String invoice_number,
                                               String invoice_prefix){

        dbase.open();
        // The delete and the insert run as separate statements with no transaction, so an insert
        // that throws leaves the table empty.
        dbase.execSQL("DELETE FROM tabela_firma");
        dbase.close();
        dbase.open();
        // sqlEscapeString quotes each value and doubles embedded single quotes, so a value
        // containing an apostrophe is inserted as text.
        dbase.execSQL("INSERT INTO tabela_firma " +
                "(company_name " +
                ",company_vat " +
                ", company_adress1 " +
                ", company_adress2 " +
                ", company_adress3 " +
                ", company_phone " +
                ", company_mobile " +
                ", company_fax " +
                ", company_email " +
                ", company_web " +
                ", company_bank)" +
                "VALUES " +
                "(" + DatabaseUtils.sqlEscapeString(company_name) + " , " +
                DatabaseUtils.sqlEscapeString(company_vat) + " , " +
                DatabaseUtils.sqlEscapeString(company_adress1) + " , " +
                DatabaseUtils.sqlEscapeString(company_adress2) + " , " +
                DatabaseUtils.sqlEscapeString(company_adress3) + " , " +
                DatabaseUtils.sqlEscapeString(company_phone) + " , " +
                DatabaseUtils.sqlEscapeString(company_mobile) + " , " +
                DatabaseUtils.sqlEscapeString(company_fax) + " , " +
                DatabaseUtils.sqlEscapeString(company_email) + " , " +
                DatabaseUtils.sqlEscapeString(company_web) + " , " +
                DatabaseUtils.sqlEscapeString(company_bank) + ")");
        dbase.close();
        // The invoice number and prefix go to preferences rather than tabela_firma, stored as the
        // strings received.
        BaseUtils.savePrefPreferencje(context,"invoice_number",invoice_number);
        BaseUtils.savePrefPreferencje(context,"invoice_prefix",invoice_prefix);
        Toast.makeText(context,context.getString(R.string.company_save_api),Toast.LENGTH_LONG).show();

    }
}
