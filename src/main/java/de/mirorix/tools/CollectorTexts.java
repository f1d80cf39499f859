package de.mirorix.tools;

/**
 * Texts a content collector hands on when a goal is reached.
 */
public class CollectorTexts
{
	/**
	 * A text and a link to share on Facebook.
	 */
	public static class Facebook
	{
		/**
		 * Both fields are final and set only by the constructor, unchecked.
		 */
		private final String text;
		private final String url;

		public Facebook(String text, String url)
		{
			this.text = text;
			this.url = url;
		}

		public String getText()
		{
			return text;
		}

		public String getUrl()
		{
			return url;
		}
	}
}
