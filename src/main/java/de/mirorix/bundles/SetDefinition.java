/*
 * A Parcelable definition of a named set for one TreeType, with lists of included and excluded
 * strings. addInclude and addExclude split comma-separated input and append every piece without
 * trimming or removing duplicates; for example, " a,b " adds " a" and "b ". Fields are parcelled
 * in the order name, type, includes, excludes.
 */
package de.mirorix.bundles;

import android.os.Parcel;
import android.os.Parcelable;

import de.mirorix.objects.TreeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SetDefinition implements Parcelable {

	private String name;
	private TreeType type;
	private List<String> includes;
	private List<String> excludes;

	public SetDefinition(String name, TreeType type) {
		this.name = name;
		this.type = type;
		this.includes = new ArrayList<String>();
		this.excludes = new ArrayList<String>();
	}

	public static final Parcelable.Creator<SetDefinition> CREATOR = new Parcelable.Creator<SetDefinition>() {
		public SetDefinition createFromParcel(Parcel in) {
			return new SetDefinition(in);
		}

		public SetDefinition[] newArray(int size) {
			return new SetDefinition[size];
		}
	};

	private SetDefinition(Parcel in) {
		this.name = in.readString();
		// valueOf throws IllegalArgumentException for a name that is not a TreeType constant.
		this.type = TreeType.valueOf(in.readString());

		this.includes = new ArrayList<String>();
		in.readStringList(this.includes);

		this.excludes = new ArrayList<String>();
		in.readStringList(this.excludes);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.type.name());
		dest.writeStringList(includes);
		dest.writeStringList(excludes);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public TreeType getType() {
		return this.type;
	}

	public boolean hasIncludes() {
		return (includes != null && includes.size() > 0);
	}

	public List<String> getIncludes() {
		return includes;
	}

	public boolean hasExcludes() {
		return (excludes != null && excludes.size() > 0);
	}

	public List<String> getExcludes() {
		return excludes;
	}

	public void addInclude(String include) {
		splitInto(include, includes);
	}

	public void addExclude(String exclude) {
		splitInto(exclude, excludes);
	}

	private static void splitInto(String input, List<String> output) {
		// Null or blank input adds nothing. split drops trailing empty pieces but keeps inner
		// ones, so "a,,b," adds "a", "" and "b".
		if (input != null && !input.trim().equals("")) {
			Collections.addAll(output, input.split(","));
		}
	}
}
