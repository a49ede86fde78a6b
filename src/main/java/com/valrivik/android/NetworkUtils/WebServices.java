/*
 * Declares the Retrofit interfaces for the server API. Every storefront call targets the host root
 * with one HTTP verb and picks its operation through the route query parameter. Each one sends
 * both the X-Oc-Session and X-Oc-Merchant-Id headers, except getSessionId, which sends only the
 * merchant id, and OTPService, which sends neither. Request bodies are DTOs serialized by whatever
 * converter the building Retrofit has. OTPService is the only call on a relative path and takes
 * all its parameters from a map.
 */
package com.valrivik.android.NetworkUtils;

import com.valrivik.android.DTO.AddressResponse;
import com.valrivik.android.DTO.BasicResponse;
import com.valrivik.android.DTO.CartProduct;
import com.valrivik.android.DTO.CartResponse;
import com.valrivik.android.DTO.DefaultResponse;
import com.valrivik.android.DTO.ForgottenDTO;
import com.valrivik.android.DTO.LoginDTO;
import com.valrivik.android.DTO.LoginResponse;
import com.valrivik.android.DTO.OrderDetail;
import com.valrivik.android.DTO.OrderResponse;
import com.valrivik.android.DTO.PaymentAddress;
import com.valrivik.android.DTO.PaymentMethod;
import com.valrivik.android.DTO.ProductResponse;
import com.valrivik.android.DTO.RegisterUserResponse;
import com.valrivik.android.DTO.SessionResponse;
import com.valrivik.android.DTO.SetPaymentDTO;
import com.valrivik.android.DTO.SetShippingAddressDTO;
import com.valrivik.android.DTO.ShippingMethod;
import com.valrivik.android.DTO.ShippingPaymentAddress;
import com.valrivik.android.DTO.User;
import com.valrivik.android.NetworkAdditions.ResponseReturn;
import com.valrivik.android.NetworkAdditions.SendData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Serves only as a namespace: Retrofit.create turns each nested interface into a proxy, one
 * interface per endpoint.
 */
public class WebServices {

    // Get Server X-Oc-Session ID
    public interface GetX_Oc_SessionId {

        /**
         * Only the merchant id header is declared here; Retrofit leaves a null header value out
         * rather than sending it empty.
         */
        @GET("/")
        Call<SessionResponse> getSessionId(

                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );

    }

    // Get all categories
    public interface CategoryService {
        /**
         * Queries follow parameter order, so getCategories(s, m, 1, 0, r) requests
         * /?level=1&parent=0&route=r; the int queries are always present, unlike a null route,
         * which Retrofit omits.
         */
        @GET("/")
        Call<DefaultResponse> getCategories(@Header("X-Oc-Session") String x_oc_session_id,
                                            @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                                            @Query("level") int level,
                                            @Query("parent") int parent,
                                            @Query("route") String route
        );
    }

    // Get products for a category
    public interface GetProductsForCategory {

        /**
         * category follows route in the URL, for example /?route=r&category=42, again by parameter
         * order.
         */
        @GET("/")
        Call<ProductResponse> getProducts(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route,
                @Query("category") int categoryId
        );
    }

    // Register New Customer
    public interface RegisterNewCustomer {

        /**
         * The User body goes through the Retrofit converter; a null body makes Retrofit throw
         * before anything is sent.
         */
        @POST("/")
        Call<RegisterUserResponse> signUp(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Body User user,
                @Query("route") String route
        );

    }

    // Add products to cart service

    public interface AddProductsToCart {

        /**
         * The whole list becomes one request body, so several products travel in a single call.
         */
        @POST("/")
        Call<CartResponse> addProductsToCart(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Body ArrayList<CartProduct> cartProductArrayList,
                @Query("route") String route
        );

    }

    // Send login request to server

    public interface LoginUser {

        /**
         * Same shape as signUp: both headers, a DTO body and the route query.
         */
        @POST("/")
        Call<LoginResponse> loginUser(

                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Body LoginDTO loginDTO,
                @Query("route") String route
        );
    }

    public interface GetCart {

        /**
         * Carries no cart id; only the two headers and the route reach the server.
         */
        @GET("/")
        Call<CartResponse> getCart(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );
    }

    // Get Address
    public interface GetPaymentAddress {

        /**
         * Replies with AddressResponse, unlike the DefaultResponse of the add calls.
         */
        @GET("/")
        Call<AddressResponse> getPaymentAddress(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );
    }

    // Add Payment Address

    public interface AddPaymentAddress {

        /**
         * Takes a PaymentAddress body; its reply type matches the other address calls.
         */
        @POST("/")
        Call<DefaultResponse> addPaymentAddress(@Header("X-Oc-Session") String x_oc_session_id,
                                                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                                                @Body PaymentAddress paymentAddress,
                                                @Query("route") String route
        );
    }

    // Add Shipping Address

    public interface AddShippingAddress {

        @POST("/")
        Call<DefaultResponse> addShippingAddress(@Header("X-Oc-Session") String x_oc_session_id,
                                                 @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                                                 @Body ShippingPaymentAddress shippingPaymentAddress,
                                                 @Query("route") String route
        );
    }

    // Set Payment Address

    public interface SetPaymentAddress {

        /**
         * The method name matches AddPaymentAddress's, but the body is a SetPaymentDTO; the two
         * differ only by interface, body type and the route passed.
         */
        @POST("/")
        Call<DefaultResponse> addPaymentAddress(@Header("X-Oc-Session") String x_oc_session_id,
                                                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                                                @Body SetPaymentDTO setPaymentDTO,
                                                @Query("route") String route
        );
    }

    // Set Shipping Address

    public interface SetShippingAddress {

        /**
         * Likewise shares addShippingAddress with AddShippingAddress while posting a
         * SetShippingAddressDTO.
         */
        @POST("/")
        Call<DefaultResponse> addShippingAddress(@Header("X-Oc-Session") String x_oc_session_id,
                                                 @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                                                 @Body SetShippingAddressDTO setShippingAddress,
                                                 @Query("route") String route
        );
    }

    // Get Shipping Methods

    public interface GetShippingMethods {

        /**
         * Answers with BasicResponse, the same reply type that setShippingMethod and logout use.
         */
        @GET("/")
        Call<BasicResponse> getShippingMethods(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );


    }

    // Set Shipping Method

    public interface SetShippingMethod {

        @POST("/")
        Call<BasicResponse> setShippingMethod(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Body ShippingMethod shippingMethod,
                @Query("route") String route
        );

    }

    // Set Payment Method
    public interface SetPaymentMethod {

        /**
         * Unlike setShippingMethod, this replies with DefaultResponse.
         */
        @POST("/")
        Call<DefaultResponse> setPaymentMethod(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Body PaymentMethod paymentMethod,
                @Query("route") String route
        );
    }

    // Post Order
    public interface PostOrder {

        /**
         * No body is declared; the request holds only the two headers and the route.
         */
        @POST("/")
        Call<CartResponse> postOrder(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );

    }

    public interface PutOrder {

        /**
         * Same headers and query as postOrder, differing only in the PUT verb and the route given;
         * Retrofit sends an empty body because PUT requires one.
         */
        @PUT("/")
        Call<CartResponse> putOrder (
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );

    }

    public interface ResetPasswordService {

        /**
         * As with the other DTO posts, the ForgottenDTO body must be non-null.
         */
        @POST("/")
        Call<DefaultResponse> resetPassword(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Body ForgottenDTO forgottenDTO,
                @Query("route") String route
        );
    }

    // Get the list of orders
    public interface GetOrderList {

        /**
         * No paging or filter query is declared, so the list is whatever the server returns for
         * these headers and route.
         */
        @GET("/")
        Call<OrderResponse> getOrderList(
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );
    }

    /**
     * Parameter order puts id first, giving /?id=7&route=r for order 7; where the headers sit in
     * the list does not affect the URL.
     */
    public interface OrderDetailService {

        // Get the detail of the order with the given id
        @GET("/")
        Call<OrderDetail> getOrderDetail(
                @Query("id") int orderId,
                @Header("X-Oc-Session") String x_oc_session_id,
                @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                @Query("route") String route
        );
    }

    // Logout from the app
    public interface Logout {
        /**
         * A POST with no body.
         */
        @POST("/")
        Call<BasicResponse> logout(@Header("X-Oc-Session") String x_oc_session_id,
                                      @Header("X-Oc-Merchant-Id") String x_oc_merchant_id,
                                      @Query("route") String route
        );
    }

    // Send an SMS (OTP or order message) through the SMS gateway
    public interface OTPService {

        /**
         * The parameters go as query parameters, relative to the host root of createServiceForOTP.
         */
        @GET("api/sendhttp.php")
        Call<Void> registerViaOTP(@QueryMap HashMap<String, String> params);
    }

    // Declared by CartActivity, never called
    public interface EmptyCart {
    }

}
