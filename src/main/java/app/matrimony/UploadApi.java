package app.matrimony;

import la.l_2;
import la.o_2;
import la.q_2;

import ja.b_2;
import y9.b0_2;
import y9.g0_2;

/**
 * Call to upload_pic.php carrying one picture plus the fd_user_id, fileName and filePosition
 * values; the reply is read as ApiResponse.
 */
public interface UploadApi {
    @l_2
    @o_2("upload_pic.php")
    b_2<ApiResponse> uploadPicture(@q_2 b0_2.b_2 picture,
                                   @q_2("fd_user_id") g0_2 id,
                                   @q_2("fileName") g0_2 fileName,
                                   @q_2("filePosition") g0_2 filePosition);
}
