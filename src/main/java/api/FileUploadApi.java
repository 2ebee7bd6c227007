package api;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Url;

/**
 * Puts a file to an absolute upload URL handed out by getUploadUrls.
 */
public interface FileUploadApi {
    @PUT
    Observable<ResponseBody> uploadFile(@Url String uploadUrl, @Body RequestBody body);
}
