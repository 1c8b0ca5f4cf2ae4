/*
 * Holds a card template's layout settings: size, background, per-side borders, margins and
 * padding, an optional image and a metadata group of up to three text fields. Each side map is
 * filled by its constructor with LEFT, RIGHT, TOP and BOTTOM entries, so a lookup for any of those
 * sides finds a default until a caller replaces it. The nested types are Serializable with
 * hand-written stream methods, and MetadataGroup writes its TextField references, which then go
 * through TextField's own methods.
 */
package com.adobe.symposium2017.model.vo;

import com.adobe.symposium2017.model.CardTemplate.CardBlueprint;
import com.adobe.symposium2017.model.CardTemplate.GroupAlignment;
import com.adobe.symposium2017.model.CardTemplate.Layout;
import com.adobe.symposium2017.model.CardTemplate.TextAlignment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class CardTemplateDescriptor extends EntityDescriptor {
	public CardBlueprint blueprint;
	public Integer width = null;
	public Integer height = null;
	public Integer backgroundColor = 0xffffff;
	/**
	 * Keyed by side; the constructor puts a default Border for each of the four sides, so a caller
	 * can get a side's Border and change its stroke or colour in place.
	 */
	public HashMap<Layout, Border> borders = new HashMap<Layout, CardTemplateDescriptor.Border>();
	/**
	 * Margin and padding values are strings with a unit suffix, such as the "0dip" default put for
	 * each side below.
	 */
	public HashMap<Layout, String> margins = new HashMap<Layout, String>();
	public HashMap<Layout, String> padding = new HashMap<Layout, String>();
	public TemplateImage image = null;
	public MetadataGroup metadataGroup = new MetadataGroup();

	public CardTemplateDescriptor() {
		borders.put(Layout.LEFT, new Border());
		borders.put(Layout.RIGHT, new Border());
		borders.put(Layout.TOP, new Border());
		borders.put(Layout.BOTTOM, new Border());

		margins.put(Layout.LEFT, "0dip");
		margins.put(Layout.RIGHT, "0dip");
		margins.put(Layout.TOP, "0dip");
		margins.put(Layout.BOTTOM, "0dip");

		padding.put(Layout.LEFT, "0dip");
		padding.put(Layout.RIGHT, "0dip");
		padding.put(Layout.TOP, "0dip");
		padding.put(Layout.BOTTOM, "0dip");
	}

	public static class Border implements Serializable {
		private static final long serialVersionUID = 1L;
		public String stroke = "0dip";
		public int color = 0xffffffff;

		/**
		 * Java serialization calls this private method by reflection. It writes the
		 * serialVersionUID as a leading long, then the fields; readObject must read the same types
		 * in the same order, or each later field is read from the wrong bytes.
		 */
		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			out.writeObject(stroke);
			out.writeInt(color);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			// The leading long is read only to move past it; its value is never checked, so a
			// stream with a different version number still loads.
			@SuppressWarnings("unused") long version = in.readLong();

			stroke = (String)in.readObject();
			color = in.readInt();
		}
	}

	public static class TemplateImage implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public double aspectRatio = 0;
		public int backgroundColor = 0xffffff;
		public int overlayColor = 0xffffff;
		public String source = null;

		public TemplateImage() {
			margins.put(Layout.LEFT, "0dip");
			margins.put(Layout.RIGHT, "0dip");
			margins.put(Layout.TOP, "0dip");
			margins.put(Layout.BOTTOM, "0dip");
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			// Writes margins, aspectRatio, overlayColor and source in that order after the version
			// long; readObject below reads these four back in the same order.
			out.writeObject(margins);
			out.writeDouble(aspectRatio);
			out.writeInt(overlayColor);
			out.writeObject(source);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			@SuppressWarnings("unused") long version = in.readLong();

			// The cast is unchecked, and the map read back replaces the one the constructor
			// filled, so its entries are whatever the stream held.
			margins = (HashMap<Layout, String>)in.readObject();
			aspectRatio = in.readDouble();
			overlayColor = in.readInt();
			source = (String)in.readObject();
		}
	}

	public static class TextField implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public HashMap<Layout, String> padding = new HashMap<Layout, String>();
		public TextAlignment align = TextAlignment.LEFT;
		public String fontFace = null;
		public String fontSize = "12dip";
		public int fontColor = 0xff000000;
		public int backgroundColor = 0xffffff;
		public String leading = "auto";
		public String letterSpacing = "auto";
		public String text = "";

		public TextField() {
			margins.put(Layout.LEFT, "0dip");
			margins.put(Layout.RIGHT, "0dip");
			margins.put(Layout.TOP, "0dip");
			margins.put(Layout.BOTTOM, "0dip");

			padding.put(Layout.LEFT, "0dip");
			padding.put(Layout.RIGHT, "0dip");
			padding.put(Layout.TOP, "0dip");
			padding.put(Layout.BOTTOM, "0dip");
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			// Nine values follow the version long: the two side maps, align, fontFace, fontSize,
			// fontColor as a raw int, then leading, letterSpacing and text.
			out.writeObject(margins);
			out.writeObject(padding);
			out.writeObject(align);
			out.writeObject(fontFace);
			out.writeObject(fontSize);
			out.writeInt(fontColor);
			out.writeObject(leading);
			out.writeObject(letterSpacing);
			out.writeObject(text);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			@SuppressWarnings("unused") long version = in.readLong();

			margins = (HashMap<Layout, String>)in.readObject();
			padding = (HashMap<Layout, String>)in.readObject();
			align = (TextAlignment)in.readObject();
			fontFace = (String)in.readObject();
			fontSize = (String)in.readObject();
			fontColor = in.readInt();
			leading = (String)in.readObject();
			letterSpacing = (String)in.readObject();
			text = (String)in.readObject();
		}

	}

	public static class MetadataGroup implements Serializable {
		private static final long serialVersionUID = 1L;
		public HashMap<Layout, String> margins = new HashMap<Layout, String>();
		public HashMap<Layout, String> padding = new HashMap<Layout, String>();
		/**
		 * Any of the three fields may stay null; writeObject then writes a null reference and
		 * readObject gives null back.
		 */
		public TextField field1 = null;
		public TextField field2 = null;
		public TextField field3 = null;
		public GroupAlignment align = GroupAlignment.TOP;
		public int backgroundColor = 0xffffff;

		public MetadataGroup() {
			margins.put(Layout.LEFT, "0dip");
			margins.put(Layout.RIGHT, "0dip");
			margins.put(Layout.TOP, "0dip");
			margins.put(Layout.BOTTOM, "0dip");

			padding.put(Layout.LEFT, "0dip");
			padding.put(Layout.RIGHT, "0dip");
			padding.put(Layout.TOP, "0dip");
			padding.put(Layout.BOTTOM, "0dip");
		}

		private void writeObject(ObjectOutputStream out) throws IOException {
			out.writeLong(serialVersionUID);

			out.writeObject(margins);
			out.writeObject(padding);
			// Each non-null TextField goes through its own writeObject, so its version long and
			// fields sit nested inside this group's data in the stream.
			out.writeObject(field1);
			out.writeObject(field2);
			out.writeObject(field3);
			out.writeObject(align);
			out.writeInt(backgroundColor);
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			@SuppressWarnings("unused") long version = in.readLong();

			margins = (HashMap<Layout, String>)in.readObject();
			padding = (HashMap<Layout, String>)in.readObject();
			field1 = (TextField)in.readObject();
			field2 = (TextField)in.readObject();
			field3 = (TextField)in.readObject();
			align = (GroupAlignment)in.readObject();
			backgroundColor = in.readInt();
		}
	}
}
