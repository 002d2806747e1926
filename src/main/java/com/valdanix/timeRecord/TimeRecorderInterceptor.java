/*
 * An aspect around methods of types or methods annotated with TimeRecorder that times a sampled
 * share of calls. For each timed call it hands the record to a background task, so the insert does
 * not delay the caller. The caller gets the method's own result or exception either way.
 */
package com.valdanix.timeRecord;

import java.lang.reflect.Method;
import java.util.concurrent.CompletableFuture;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class TimeRecorderInterceptor {
	
	@Autowired
	private JdbcTemplate jdbcTemplate;
	
	@Pointcut("@within(TimeRecorder) || @annotation(TimeRecorder)")
	public void servicerMethodPointcut() {
	}

	@Around("servicerMethodPointcut()")
	public Object around(ProceedingJoinPoint joinPoint) throws Throwable {
		// only about one call in 300 is timed and recorded
		int random = (int)(Math.random() * 300) + 1;
		// The sum runs from 1 to 300, so only 300 passes.
		if(random > 299){
            MethodSignature methodSignature =  (MethodSignature)joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            TimeRecord timeRecord = new TimeRecord(method, jdbcTemplate);
            Object result = joinPoint.proceed();
            timeRecord.finish();
			// Reached only after proceed returns; if the method throws, nothing is recorded.
			CompletableFuture.runAsync(timeRecord);
			return result;
        }else{
            return joinPoint.proceed();
        }
	}

}
