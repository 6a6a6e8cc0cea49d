-- Stand-in for the label server's pricerlabel table: a key and the four columns that App uses.
DROP TABLE IF EXISTS pricerlabel;
CREATE TABLE pricerlabel (
    id integer PRIMARY KEY,
    subcells text,
    lasttrxresponselist text,
    full_sweep_required boolean,
    home_trx_list text
);
INSERT INTO pricerlabel (id, subcells, lasttrxresponselist) VALUES
    (1, 'A1B', '1,2,3'),
    (2, 'A1B2C', 'hello'),
    (3, NULL, NULL);
