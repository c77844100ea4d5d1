/*
 * Models one comment from the comments API as Gson fills it, with nested author and rating objects
 * and a recursive list of replies read from "child_comments". The text comes from the JSON key
 * "comment". Fields missing from the JSON keep Java defaults: null objects, zero numbers and false
 * for active. Only level and parent have setters, so outside code can record a comment's depth and
 * its parent link on top of the parsed data.
 */
package milaVex.ru.model.api.comments.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class Comment {
	public static class Author {
		private String name;
		@SerializedName("image") private String imageUrl;
		private Rating rating;
		
		public String getImageUrl() {
			return imageUrl;
		}
		
		public String getName() {
			return name;
		}
		
		public Rating getRating() {
			return rating;
		}
	}
	
	public static class Rating {
		private int total;
		private int positive;
		private int negative;
		
		public int getNegative() {
			return negative;
		}
		
		public int getPositive() {
			return positive;
		}
		
		public int getTotal() {
			return total;
		}
	}
	
	private String app;
	private Author author;
	private boolean active;
	@SerializedName("child_comments") private List<Comment> childComments;
	@SerializedName("comment") private String text;
	private Date date;
	private int id;
	private int level;
	private Comment parent;
	private Rating rating;
	
	public String getApp() {
		return app;
	}
	
	public Author getAuthor() {
		return author;
	}
	
	public List<Comment> getChildComments() {
		return childComments;
	}
	
	public Date getDate() {
		return date;
	}
	
	public int getId() {
		return id;
	}
	
	public int getLevel() {
		return level;
	}
	
	public Comment getParent() {
		return parent;
	}
	
	public Rating getRating() {
		return rating;
	}
	
	public String getText() {
		return text;
	}
	
	public boolean isActive() {
		return active;
	}
	
	public void setLevel(int level) {
		this.level = level;
	}

	public void setParent(Comment parent) {
		this.parent = parent;
	}
}
