public class LoaderThread extends Thread
{
	CHAT chat;
	public int index, generation;
	String text;
	public static boolean skipChecks;
	public LoaderThread (CHAT chat, String text,  int index, int generation)
	{
		super();
		this.chat = chat;
		this.generation = generation;
		this.index = index;
		this.text = text;
	}

	@Override
	public void run() {
		// only a thread of the chat's current generation loads; index 5 marks completion
		if(!chat.running || chat.currentGeneration != generation)  return;
		setName(String.valueOf(index));
		chat.load(text, index, generation);
		// Index 5 is the last load; once it finishes, the chat is marked as loaded.
		if(index == 5) chat.loaded = true;
	}

}
