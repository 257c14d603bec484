-- Sample catalog for the catalog stand-in (Stubs.java builds assorti.db from it at start).
CREATE TABLE tbl_kitchen (id INTEGER PRIMARY KEY, title TEXT);
CREATE TABLE tbl_category (id INTEGER PRIMARY KEY, title TEXT, image TEXT, kitchen_id INTEGER, is_deleted INTEGER);
CREATE TABLE tbl_meal (id INTEGER PRIMARY KEY, title TEXT, price TEXT, image TEXT, composition TEXT,
    category_id INTEGER, kitchen_id INTEGER, is_deleted INTEGER);
CREATE TABLE tbl_banner (id INTEGER PRIMARY KEY, image TEXT, is_active INTEGER, is_deleted INTEGER, for_mobile INTEGER);

INSERT INTO tbl_kitchen VALUES (1, 'National'), (2, 'European');

INSERT INTO tbl_category VALUES
    (1, 'Soups', 'soups.png', 1, 0),
    (2, 'Plov', 'plov.png', 1, 0),
    (3, 'Salads', 'salads.png', 2, 0),
    (4, 'Grill', 'grill.png', 2, 0),
    (5, 'Desserts', 'desserts.png', 1, 1);

INSERT INTO tbl_meal VALUES
    (1, 'Lagman', '18000', 'meal-1.png', 'Noodles, beef, vegetables', 1, 1, 0),
    (2, 'Shurpa', '20000', 'meal-2.png', 'Lamb, potatoes, carrots', 1, 1, 0),
    (3, 'Old soup', '15000', 'meal-3.png', 'Off the menu', 1, 1, 1),
    (4, 'Uzbek wedding plov', '75000', 'meal-4.png', 'Rice, lamb, carrots, chickpeas, raisins', 2, 1, 0),
    (5, 'Choyxona plov', '45000', 'meal-5.png', 'Rice, beef, carrots, quail eggs', 2, 1, 0),
    (6, 'Caesar salad', '32000', 'meal-6.png', 'Chicken, lettuce, croutons, parmesan', 3, 2, 0),
    (7, 'Greek salad', '28000', 'meal-7.png', 'Tomatoes, cucumbers, feta, olives', 3, 2, 0),
    (8, 'Mixed grill for four', '120000', 'meal-8.png', 'Lamb, beef, chicken, vegetables', 4, 2, 0),
    (9, 'Beef steak', '65000', 'meal-9.png', 'Beef tenderloin, pepper sauce', 4, 2, 0);

INSERT INTO tbl_banner VALUES
    (1, 'spring.png', 1, 0, 1),
    (2, 'delivery.png', 1, 0, 1),
    (3, 'winter.png', 0, 0, 1);
