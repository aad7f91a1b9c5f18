/*
 * Stores strings in a MIDP record store, one string per record, each encoded with writeUTF.
 * appendString adds a record, while readLastString and writeLastString both address the record
 * whose ID is one below getNextRecordID. writeLastString therefore succeeds only once a record
 * exists at that ID. Every record store failure is printed and swallowed, and reads then return
 * the empty string.
 */
package minelix;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveStore
{

    /**
     * Stays null when opening fails; getRecordCount then returns 0 because it catches every
     * exception.
     */
    private RecordStore store = null;

    // 이름으로 RecordStore 를 여는 생성자.
    public SaveStore(String recordStoreName)
    {
        try
        {
            // Passing true creates the store when none of that name exists.
            store = RecordStore.openRecordStore(recordStoreName, true);
        }
        catch (RecordStoreException e)
        {
            System.out.println("[RMS] " + e);
            e.printStackTrace(); // 예외를 처리하세요.
        }
    }

    // 문자열을 레코드에 추가
    public void appendString(String data)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(outputStream);

        try
        {
            // writeUTF puts a two-byte length before the encoded bytes, and readUTF uses that
            // length to read them back.
            dos.writeUTF(data);
        }
        catch (IOException e)
        {
            System.out.println(e);
            e.printStackTrace(); // 예외를 처리하세요.
        }

        byte[] recordBytes = outputStream.toByteArray();

        try
        {
            // Each call adds a new record, and the store assigns its ID.
            store.addRecord(recordBytes, 0, recordBytes.length);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
            e.printStackTrace(); // 예외를 처리하세요.
        }
    }

    // 마지막 문자열 읽기...
    public String readLastString()
    {
        byte[] recordBytes = null;

        try
        {
            // Assumes the newest record has ID getNextRecordID() minus 1; if that record was
            // deleted or none exists, getRecord fails and the empty string is returned.
            int recordID = store.getNextRecordID() - 1;
            recordBytes = store.getRecord(recordID);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
            e.printStackTrace(); // 예외를 처리하세요.
            return "";
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(recordBytes);
        DataInputStream dis = new DataInputStream(inputStream);

        String data = "";

        try
        {
            // A decode failure is printed, and data keeps the empty string.
            data = dis.readUTF();
        }
        catch (Exception e)
        {
            System.out.println(e);
            e.printStackTrace(); // 예외를 처리하세요.
        }

        return data;
    }

    // 마지막 문자열 쓰기...
    public void writeLastString(String data)
    {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(outputStream);
        try
        {
            dos.writeUTF(data);
        }
        catch (IOException e)
        {
            System.out.println(e);
            e.printStackTrace(); // 예외를 처리하세요.
        }

        byte[] recordBytes = outputStream.toByteArray();

        try
        {
            int recordID = store.getNextRecordID() - 1;
            // setRecord replaces the bytes of an existing record and does not create one, so with
            // no record at this ID the write is only printed as an error.
            store.setRecord(recordID, recordBytes, 0, recordBytes.length);
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
            e.printStackTrace(); // 예외를 처리하세요.
        }
    }

    public int getRecordCount()
    {
        int i = 0;
        try
        {
            i = store.getNumRecords();
        }
        catch (Exception e)
        {

        }
        return i;
    }
} // end class
