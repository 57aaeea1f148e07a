package app.matrimony;

import ja.u_2;

import java.util.concurrent.TimeUnit;

import ka.a_2;
import y9.c0_2;

public class ApiClient {

    private static u_2 client=null;
    /**
     * Returns the shared client. Only the first call builds it, with three 180-second limits from
     * the builder below. Later calls return that same instance.
     */
    public static u_2 getClient(){

        c0_2.b_2 okHttpClient = new c0_2.b_2();

        okHttpClient.b(180, TimeUnit.SECONDS);
        okHttpClient.c(180, TimeUnit.SECONDS);
        okHttpClient.d(180, TimeUnit.SECONDS);

        if(client==null){
            client = new u_2.b_2()
                    .b("https://matrimony.example/apps/matrimony/matrimony_api/v1.0/")
                    .a(a_2.f())
                    .f(okHttpClient.a())
                    .d();
        }
        return client;
    }
}
