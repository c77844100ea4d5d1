/*
 * Reply to adding a comment: Gson maps the JSON "id" to the new comment's id, with error text
 * alongside.
 */
package milaVex.ru.model.api.comments.objects;

import com.google.gson.annotations.SerializedName;

public class AddCommentResponse {
	@SerializedName("id") private int commentId;
	private String error;
	
	public int getCommentId() {
		return commentId;
	}
	
	public String getError() {
		return error;
	}
}
