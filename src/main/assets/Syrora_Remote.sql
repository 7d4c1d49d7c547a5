-- Syrora_Remote.db, the IR code database in the app's assets (read by SQLiteAetDataBaseManager and
-- AutoLinkIirDataTool). Made with: sqlite3 Syrora_Remote.db < Syrora_Remote.sql
-- Its models are the library remotes of the stand-in (stubs/standin/irlib.json): the same m_code,
-- m_keyfile and m_key_squency, so the update server has a code file for each. device_id: 1 air
-- conditioner, 2 TV, 3 set-top box, 4 DVD, 6 air cleaner, 7 IPTV, 9 audio.

-- A brand of one device type; model_list holds the m_code of its models, comma-separated.
CREATE TABLE brands (id INTEGER NOT NULL, device_id INTEGER NOT NULL, brandname TEXT NOT NULL,
    ebrandname TEXT NOT NULL, model_q INTEGER NOT NULL, others TEXT NOT NULL, model_list TEXT NOT NULL,
    PRIMARY KEY (id, device_id));

-- A remote model: its code file (m_keyfile), its format (m_format_id = formats.fid) and its rank,
-- which automatic matching adds to the score of the format.
CREATE TABLE model (id INTEGER PRIMARY KEY, device_id INTEGER NOT NULL, m_code TEXT NOT NULL,
    m_label TEXT NOT NULL, m_search_string TEXT NOT NULL, m_format_id TEXT NOT NULL,
    m_keyfile TEXT NOT NULL, m_key_squency INTEGER NOT NULL, m_rank TEXT NOT NULL);

-- A code format: format_string is the code of its test key, c3rv its encoding; matchs is that code
-- as bits, which automatic matching compares bit by bit with the code a hub captured.
CREATE TABLE formats (id INTEGER PRIMARY KEY, fid INTEGER NOT NULL, device_id INTEGER NOT NULL,
    format_name TEXT NOT NULL, format_string TEXT NOT NULL, c3rv TEXT NOT NULL, matchs TEXT NOT NULL);

INSERT INTO brands VALUES
    (101, 1, '北辰', 'Beichen', 2, '', 'AC-101,AC-102'),
    (102, 1, '海岚', 'Hailan', 1, '', 'AC-103'),
    (103, 2, '青松', 'Qingsong', 1, '', 'TV-201'),
    (104, 2, '星河', 'Xinghe', 2, '', 'TV-203,TV-204'),
    (105, 3, '远山', 'Yuanshan', 1, '', 'STB-301'),
    (106, 3, '白鹭', 'Bailu', 1, '', 'STB-303'),
    (101, 4, '北辰', 'Beichen', 1, '', 'DVD-401'),
    (104, 4, '星河', 'Xinghe', 1, '', 'DVD-403'),
    (102, 6, '海岚', 'Hailan', 1, '', 'ACL-601'),
    (105, 6, '远山', 'Yuanshan', 1, '', 'ACL-603'),
    (103, 7, '青松', 'Qingsong', 1, '', 'IPTV-701'),
    (106, 7, '白鹭', 'Bailu', 1, '', 'IPTV-703'),
    (104, 9, '星河', 'Xinghe', 1, '', 'AUD-901'),
    (101, 9, '北辰', 'Beichen', 1, '', 'AUD-903');

INSERT INTO model VALUES
    (1, 1, 'AC-101', 'Beichen 101', 'AC-101', '1', '101', 1, '10'),
    (2, 1, 'AC-103', 'Hailan 103', 'AC-103', '2', '103', 2, '5'),
    (3, 2, 'TV-201', 'Qingsong 201', 'TV-201', '3', '201', 1, '10'),
    (4, 2, 'TV-203', 'Xinghe 203', 'TV-203', '4', '203', 2, '5'),
    (5, 3, 'STB-301', 'Yuanshan 301', 'STB-301', '5', '301', 1, '10'),
    (6, 3, 'STB-303', 'Bailu 303', 'STB-303', '6', '303', 2, '5'),
    (7, 4, 'DVD-401', 'Beichen 401', 'DVD-401', '7', '401', 1, '10'),
    (8, 4, 'DVD-403', 'Xinghe 403', 'DVD-403', '8', '403', 2, '5'),
    (9, 6, 'ACL-601', 'Hailan 601', 'ACL-601', '9', '601', 1, '10'),
    (10, 6, 'ACL-603', 'Yuanshan 603', 'ACL-603', '10', '603', 2, '5'),
    (11, 7, 'IPTV-701', 'Qingsong 701', 'IPTV-701', '11', '701', 1, '10'),
    (12, 7, 'IPTV-703', 'Bailu 703', 'IPTV-703', '12', '703', 2, '5'),
    (13, 9, 'AUD-901', 'Xinghe 901', 'AUD-901', '13', '901', 1, '10'),
    (14, 9, 'AUD-903', 'Beichen 903', 'AUD-903', '14', '903', 2, '5'),
    (15, 1, 'AC-102', 'Beichen 102', 'AC-102', '15', '102', 3, '5'),
    (16, 2, 'TV-204', 'Xinghe 204', 'TV-204', '16', '204', 3, '10');

INSERT INTO formats VALUES
    (1, 1, 1, 'NEC 13EC', '13EC03FC', 'nec32', '00010011111011000000001111111100'),
    (2, 2, 1, 'NEC 19E6', '19E603FC', 'nec32', '00011001111001100000001111111100'),
    (3, 3, 2, 'NEC 1CE3', '1CE303FC', 'nec32', '00011100111000110000001111111100'),
    (4, 4, 2, 'NEC 22DD', '22DD03FC', 'nec32', '00100010110111010000001111111100'),
    (5, 5, 3, 'NEC 25DA', '25DA03FC', 'nec32', '00100101110110100000001111111100'),
    (6, 6, 3, 'NEC 2BD4', '2BD403FC', 'nec32', '00101011110101000000001111111100'),
    (7, 7, 4, 'NEC 2ED1', '2ED103FC', 'nec32', '00101110110100010000001111111100'),
    (8, 8, 4, 'NEC 34CB', '34CB03FC', 'nec32', '00110100110010110000001111111100'),
    (9, 9, 6, 'NEC 37C8', '37C803FC', 'nec32', '00110111110010000000001111111100'),
    (10, 10, 6, 'NEC 3DC2', '3DC203FC', 'nec32', '00111101110000100000001111111100'),
    (11, 11, 7, 'NEC 40BF', '40BF03FC', 'nec32', '01000000101111110000001111111100'),
    (12, 12, 7, 'NEC 46B9', '46B903FC', 'nec32', '01000110101110010000001111111100'),
    (13, 13, 9, 'NEC 49B6', '49B603FC', 'nec32', '01001001101101100000001111111100'),
    (14, 14, 9, 'NEC 4FB0', '4FB003FC', 'nec32', '01001111101100000000001111111100'),
    (15, 15, 1, 'NEC 52AD', '52AD03FC', 'nec32', '01010010101011010000001111111100'),
    (16, 16, 2, 'NEC 55AA', '55AA03FC', 'nec32', '01010101101010100000001111111100');
