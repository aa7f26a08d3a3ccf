package app.database.plan;

/**
 * Declares no methods. NfcDaoImpl adds its queries as public members.
 */
public interface NfcDao {
}
