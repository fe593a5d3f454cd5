# Stand-in for the spork gem: bin/spork serves a DRb object for a test framework on 127.0.0.1 until it is ended.
Gem::Specification.new do |s|
  s.name = 'spork'
  s.version = '0.9.2'
  s.summary = 'Stand-in for spork: a DRb server for test runs'
  s.authors = ['Ruby plug-in']
  s.files = ['bin/spork']
  s.executables = ['spork']
end
