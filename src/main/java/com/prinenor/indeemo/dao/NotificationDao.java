package com.prinenor.indeemo.dao;

/**
 * Declares no fields or methods and extends no DAO base class.
 */
public class NotificationDao {
}
