/*
 * Spring configuration for a demo that wires an embedded H2 database behind a JdbcTemplate,
 * imports the timing aspect and exposes one annotated Shop bean. main calls that bean 3000 times,
 * waits for the table row count to settle, then prints every row of tbl_method_time_record.
 */
package com.valdanix.timeRecord;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.EnableAspectJAutoProxy;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseBuilder;
import org.springframework.jdbc.datasource.embedded.EmbeddedDatabaseType;

/**
 * example application: an embedded H2 database, the aspect, and one timed method
 */
@Configuration
@EnableAspectJAutoProxy
@Import(TimeRecorderInterceptor.class)
public class Example {

	@Bean
	public JdbcTemplate jdbcTemplate() {
		return new JdbcTemplate(new EmbeddedDatabaseBuilder().setType(EmbeddedDatabaseType.H2).addScript("tbl_method_time_record.sql").build());
	}

	@Bean
	public Shop shop() {
		return new Shop();
	}

	/**
	 * Shop must be obtained from the context, not created with new, so that the aspect's proxy
	 * wraps it.
	 */
	public static class Shop {
		@TimeRecorder
		public String place(String item, int qty) {
			return qty + " x " + item;
		}
	}

	/**
	 * The rows are inserted off the caller's thread: waits until their count stops changing.
	 */
	public static void awaitRows(JdbcTemplate jdbcTemplate) throws InterruptedException {
		// -1 never equals a COUNT, so at least two queries run; counts 0, 2950, 3000, 3000 return
		// after the fourth.
		int count = -1;
		while (true) {
			Thread.sleep(300);
			int now = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM tbl_method_time_record", Integer.class);
			if (now == count) {
				return;
			}
			count = now;
		}
	}

	public static void main(String[] args) throws InterruptedException {
		// try-with-resources closes the context once the rows are printed.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class)) {
			Shop shop = context.getBean(Shop.class);
			for (int i = 0; i < 3000; i++) {
				shop.place("apple", i);
			}
			JdbcTemplate jdbcTemplate = context.getBean(JdbcTemplate.class);
			awaitRows(jdbcTemplate);
			jdbcTemplate.queryForList("SELECT * FROM tbl_method_time_record").forEach(System.out::println);
		}
	}
}
