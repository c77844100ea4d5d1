/*
 * Wraps the comment list that the API returns under the JSON key "result"; the list is null when
 * that key is absent.
 */
package milaVex.ru.model.api.comments.objects;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentsResult {
	@SerializedName("result") private List<Comment> comments;
	
	public List<Comment> getComments() {
		return comments;
	}
}
