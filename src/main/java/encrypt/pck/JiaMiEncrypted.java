package encrypt.pck;

/**
 * Where the backend lives. A setting: the system property configBaseUrl, else the stand-in
 * backend on this machine (see README).
 */
public class JiaMiEncrypted {

    public static String configBaseUrl = System.getProperty("configBaseUrl", "http://127.0.0.1:8000/config.json");
}
