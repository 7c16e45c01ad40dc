-- Newest client version of each application (SubscriberDAO.findByAppName), added to the
-- connector database when it is opened and the application has no row yet.
CREATE TABLE IF NOT EXISTS APP_VERSION(APP_NAME VARCHAR(255) PRIMARY KEY, VERSION VARCHAR(255));
MERGE INTO APP_VERSION T USING (VALUES ('izone', '5.0.3'), ('circlek', '4.0.2')) S(APP_NAME, VERSION)
	ON T.APP_NAME = S.APP_NAME WHEN NOT MATCHED THEN INSERT VALUES (S.APP_NAME, S.VERSION);
