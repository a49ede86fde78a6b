/*
 * Retrofit declaration of the FCM send call, a POST of SendData returning ResponseReturn.
 */
package com.valrivik.android.NetworkAdditions;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class WebServices{
    /*Register User via FCM*/
    public interface RegisterUser
    {
        @POST("/fcm/send")
        Call<ResponseReturn> registerUser(@Body SendData data);
    }
}
