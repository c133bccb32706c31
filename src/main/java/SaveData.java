import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * This class handles all the RMS communication between the game and the persistent memory of the handset.
 */
public final class SaveData
{
	private String[] sDat;
	private int[] iDat;
	private String[] ssDat;
	public int[] si;
	private boolean[] check;
	private RecordStore rs;
	
	/**
	 * Opens a recordstore with the name "mightswo" from memory and loads it into the appropriate arrays for later use/modification.
	 * The size of sDat, iDat and si typically need to match the parallel indexes/values in each other,
	 * and match the storage location in RMS.
	 */
	public SaveData()
	{
		sDat = new String[0];
		iDat = new int[0];
		ssDat = new String[2];
		si = new int[4];

		rs = null;
		try
		{
			rs = RecordStore.openRecordStore("mightswo",true);
			
			// A store with fewer than 6 records gets 7 more records holding '0', so record IDs 1
			// to 6 can be read below.
			if (rs.getNumRecords() <  6) {
				byte[] blank = {'0'};
				for (int i=0;i<=6;i++)
					rs.addRecord(blank, 0, 1);
			}
		}
		catch (Exception e) {}
		
		int offset=1;		// current record ID to read
		int num=0;		// records read thus far
		
		// get arrays directly from RMS
		for (int n=0;n<2;n++)
			ssDat[n]=readRecord(offset++);
		for (int n=0;n<4;n++)
			si[n]=parseInt(readRecord(offset++));
		
		check = new boolean[6];
		for (int n=0;n<6;n++)
			check[n]=false;
	}
	
	/**
	 * Sets the persistent value at the given index and marks it for saving.
	 * This doesn't write anything to RMS until SaveData.saveDirty() is called
	 */
	public final void setValue(int index, int value)
	{
		si[index] = value;
		// check is indexed by record ID minus one, so si index n flags record n + 3. Valid indexes
		// are 0 to 3.
		check[index+2]=true;
	}
	
	private void writeRecord(int rec, String data)
	{
		byte[] bytes = data.getBytes();
		try
		{
			rs.setRecord(rec, bytes, 0, bytes.length);
		}
		catch (RecordStoreException e) {}
	}
	
	private String readRecord(int rec)
	{
		try
		{
			String string = "";
	
			byte[] bytes = rs.getRecord(rec);
			
			if (bytes != null)
			{
				for(int i=0; i<bytes.length;i++)
				{
					string += (char)bytes[i];
				}
	
				return string; 
			}
		}
		catch (RecordStoreException e)
		{
			return null;
		}
		
		// A null record reads as "0"; a store error returns null, which parseInt turns into 0.
		return "0";
	}
	
	private static int parseInt(String s)
	{
		if (s == null)
			return 0;
		
		int n = 0;
		for(int i = 0; i < s.length(); i++)
		{
			// Each character adds its code minus 48, so "42" gives 42 and non-digits are folded in
			// without an error.
			n = (10 * n) + (s.charAt(i) - 48);
		}
		return n;
	}
	
	public final void saveDirty()
	{
		int offset=0, num=0;
		
		for (int n=0;n<2;n++)
			if (check[offset++]) writeRecord(offset,ssDat[n]);
		for (int n=0;n<4;n++)
			if (check[offset++])
			{
				String temp = "";
				temp += String.valueOf(si[n]);
				writeRecord(offset,temp);
			}
		for (int n=0;n<6;n++)
			check[n]=false;
	}
}
