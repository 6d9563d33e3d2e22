import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender
{
    public static int sendSms(String dest, String src, String msg)
    {
        String destPort = "500000";
        String smsUrl = "sms://";
        String ret;
        ret = "";
        // All three arguments must be non-null and non-empty. Otherwise the method returns -1
        // before touching the network.
        if(((dest == null) ||
            (src == null) ||
            (msg == null)) ||
            (dest.length() < 1) ||
            (src.length() < 1) ||
            (msg.length() < 1))
        {
            return -1;
        }
        // SMS address
        smsUrl = smsUrl + destPort;

        // Format the message:
        ret = ":Example Games:1.0:Richman:1:Example Studio:APP_ID_PLACEHOLDER::";

        // 70 characters is used as the single-message payload limit. The fixed payload here is
        // shorter than that.
        if(ret.length() > 70)
        {
            return -1;
        }

        int iRet = 1;
        // Initialize the message connection:
        MessageConnection m_conn = null;
        try
        {
            m_conn = (MessageConnection)Connector.open(smsUrl);
        }
        catch (IOException ex)
        {
            return -2;
        }
        catch (SecurityException ex1)
        {
            return -3;
        }
        catch (NullPointerException ex2)
        {
            return -4;
        }

        try
        {
        	// Send the text message and close connection:
            TextMessage bmsg = (TextMessage)m_conn.newMessage(
                MessageConnection.TEXT_MESSAGE);
            bmsg.setPayloadText(ret);
            bmsg.setAddress(smsUrl);
            m_conn.send(bmsg);
            m_conn.close();
        }
        catch (IOException ex1)
        {
            iRet = -5;
        }
        catch (SecurityException ex2)
        {
            iRet = -6;
        }
        catch (NullPointerException ex3)
        {
            iRet = -7;
        }
        finally
        {
            // Runs after success or failure alike. An IOException from this close is discarded, so
            // the returned code reflects only the open and send steps.
            try
            {
                m_conn.close();
            }
            catch(IOException ex)
            {
            }
        }

        return iRet;
    }
}
