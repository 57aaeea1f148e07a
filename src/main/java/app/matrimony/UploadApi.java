/*
 * Retrofit interface for a multipart POST to upload_pic.php, relative to the base URL. It sends
 * one picture part plus user id, file name and position text parts, and the reply parses into
 * ApiResponse.
 */
package app.matrimony;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import retrofit2.Call;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public interface UploadApi {
    @Multipart
    @POST("upload_pic.php")
    Call<ApiResponse> uploadPicture(@Part MultipartBody.Part picture,
                                   @Part("fd_user_id") RequestBody userId,
                                   @Part("fileName") RequestBody fileName,
                                   @Part("filePosition") RequestBody filePosition);
}
