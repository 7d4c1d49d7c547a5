-- citychina.db, the area database in the app's assets (read by SQLiteAetDataBaseManager for the
-- set-top box's province and city pages). Made with: sqlite3 citychina.db < citychina.sql
-- TOWN_ID is the area id the channel lists are kept under (cmd 1611).

CREATE TABLE province_table (PROVINCE_ID TEXT PRIMARY KEY, PROVINCE TEXT NOT NULL);
CREATE TABLE town_table (TOWN_ID TEXT PRIMARY KEY, TOWN TEXT NOT NULL, PROVINCE_ID TEXT NOT NULL);

INSERT INTO province_table VALUES
    ('110000', '北京市'),
    ('440000', '广东省'),
    ('510000', '四川省');

INSERT INTO town_table VALUES
    ('110100', '北京市', '110000'),
    ('440100', '广州市', '440000'),
    ('440300', '深圳市', '440000'),
    ('510100', '成都市', '510000'),
    ('510300', '自贡市', '510000'),
    ('510700', '绵阳市', '510000');
